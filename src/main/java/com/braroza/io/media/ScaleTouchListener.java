/*
 * Touch listener for a press-and-rebound scale effect. A down event records its time in the shared
 * PressState and starts the press animation. Up or cancel rebounds to full size from the scale
 * reached so far, and up also performs a click. Every event is consumed.
 */
package com.braroza.io.media;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.braroza.io.util.PressState;

public final class ScaleTouchListener implements View.OnTouchListener {

    public final PressState pressState;

    public final View view;

    public final ScaleAnimation pressAnimation;

    /**
     * Milliseconds; it sets the rebound length and is the divisor for how far the press had
     * progressed.
     */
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
                long cancelPressTime = System.currentTimeMillis() - this.pressState.downTime;
                float cancelStartScale = 1 - (1 - this.scale) * cancelPressTime / this.duration;
                // Past the duration, the press animation has already finished at scale, so the
                // rebound starts from there.
                if (cancelPressTime > this.duration)
                    cancelStartScale = this.scale;
                ScaleAnimation cancelRebound = new ScaleAnimation(cancelStartScale, 1, cancelStartScale, 1,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                cancelRebound.setDuration(this.duration);
                this.view.startAnimation(cancelRebound);
                break;
            case MotionEvent.ACTION_DOWN:
                this.pressState.downTime = System.currentTimeMillis();
                this.view.startAnimation(this.pressAnimation);
                break;
            case MotionEvent.ACTION_UP:
                long releasePressTime = System.currentTimeMillis() - this.pressState.downTime;
                // Same rule as cancel; e.g. scale 0.8, duration 200 ms and a 300 ms press give
                // 0.7, which is raised to 0.8.
                float releaseStartScale = 1 - (1 - this.scale) * releasePressTime / this.duration;
                if (releasePressTime > this.duration)
                    releaseStartScale = this.scale;
                ScaleAnimation releaseRebound = new ScaleAnimation(releaseStartScale, 1, releaseStartScale, 1,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                releaseRebound.setDuration(this.duration);
                this.view.startAnimation(releaseRebound);
                // The click fires on every up event, with no check of where the finger was lifted.
                this.view.performClick();
                break;
        }
        // Returning true keeps the view's own onTouchEvent from running, so clicks come only from
        // performClick above.
        return true;
    }
}
