package com.braroza.io.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewAnimationsTest {

    private final View view = new View(Robolectric.buildActivity(Activity.class).setup().get());
    private int clicks;

    @Before
    public void press() {
        view.setOnClickListener(v -> clicks++);
        ViewAnimations.addCatClickAnimation(view, 0.5f, 1000);
        touch(MotionEvent.ACTION_DOWN);
    }

    private void touch(int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, 0, 0));
    }

    // The scale the animation left on the view starts from.
    private float reboundStart() {
        Animation rebound = view.getAnimation();
        rebound.initialize(100, 100, 100, 100);
        rebound.setStartTime(0);
        Transformation transformation = new Transformation();
        rebound.getTransformation(0, transformation);
        float[] values = new float[9];
        transformation.getMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void aQuickTapClicksAndReboundsFromFullSize() {
        touch(MotionEvent.ACTION_UP);
        assertEquals(1, clicks);
        assertEquals(1f, reboundStart(), 0.1f);
    }

    @Test
    public void aCancelReboundsFromThePressedSizeWithoutAClick() throws InterruptedException {
        // The listener times the press by the wall clock: a quarter of the duration shrinks the
        // view a quarter of the way to 0.5.
        Thread.sleep(250);
        touch(MotionEvent.ACTION_CANCEL);
        assertEquals(0, clicks);
        float start = reboundStart();
        assertTrue(start + " after a quarter press", start <= 0.875f && start > 0.76f);
    }
}
