package com.braroza.io.media;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.braroza.io.util.PressState;

/**
 * Shrinks the view while pressed and springs it back to full size on release or cancel. onTouch
 * always returns true, so the view's own touch handling never runs.
 */
public final class ScaleTouchListener implements View.OnTouchListener {

    public final PressState pressState;

    public final View view;

    public final ScaleAnimation pressAnimation;

    public final long duration;

    public final float scale;

    public ScaleTouchListener(PressState pressState, View view, ScaleAnimation pressAnimation,
                              long duration, float scale) {
        this.pressState = pressState;
        this.view = view;
        this.pressAnimation = pressAnimation;
        this.duration = duration;
        this.scale = scale;
    }

    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                // Sets the rebound start from the press time. For example, scale 0.8, duration 200
                // ms and a 50 ms press give 1 - 0.2 * 50 / 200 = 0.95.
                long pt = System.currentTimeMillis() - this.pressState.downTime;
                float endSale = 1 - (1 - this.scale) * pt / this.duration;
                // Past the full duration, the press animation holds scale, so the rebound starts
                // from there.
                if (pt > this.duration)
                    endSale = this.scale;
                ScaleAnimation rebound = new ScaleAnimation(endSale, 1, endSale, 1,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rebound.setDuration(this.duration);
                this.view.startAnimation(rebound);
                break;
            case MotionEvent.ACTION_DOWN:
                this.pressState.downTime = System.currentTimeMillis();
                this.view.startAnimation(this.pressAnimation);
                break;
            case MotionEvent.ACTION_UP:
                long pt2 = System.currentTimeMillis() - this.pressState.downTime;
                float endSale2 = 1 - (1 - this.scale) * pt2 / this.duration;
                if (pt2 > this.duration)
                    endSale2 = this.scale;
                ScaleAnimation rebound2 = new ScaleAnimation(endSale2, 1, endSale2, 1,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rebound2.setDuration(this.duration);
                this.view.startAnimation(rebound2);
                // Only release clicks, not cancel. Because the event is consumed, this call is the
                // only click path.
                this.view.performClick();
                break;
        }
        return true;
    }
}
