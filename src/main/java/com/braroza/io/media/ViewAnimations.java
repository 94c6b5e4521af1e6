/*
 * Attaches a press-scale effect to a view. It builds a scale animation from 1 to endScale around
 * the view's centre that holds its end state. It then installs a ScaleTouchListener sharing a new
 * PressState with the same duration and scale, replacing any earlier touch listener. It returns
 * the same view.
 */
package com.braroza.io.media;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.braroza.io.util.NullChecks;
import com.braroza.io.util.PressState;

public abstract class ViewAnimations {

    public static final ViewAnimationsCompanion Companion = new ViewAnimationsCompanion();

    public static final View addCatClickAnimation(View view,
                                                  float endScale,
                                                  long duration
    ) {
        PressState pressState = new PressState();
        NullChecks.checkNotNullParameter(view, "view");
        ScaleAnimation pressAnimation = new ScaleAnimation(1f, endScale, 1f, endScale,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        pressAnimation.setFillBefore(false);
        // fillAfter keeps the view shrunk once the press animation ends, until the listener starts
        // the rebound.
        pressAnimation.setFillAfter(true);
        pressAnimation.setDuration(duration);
        view.setOnTouchListener(new ScaleTouchListener(pressState, view,
                pressAnimation, duration, endScale));
        return view;
    }
}
