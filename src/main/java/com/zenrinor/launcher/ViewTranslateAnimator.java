/*
 * Wraps one ObjectAnimator bound to the view's translationY; each setter returns this so calls
 * chain, and start runs it.
 */
package com.zenrinor.launcher;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.view.View;

/**
 * Moves a view vertically: translationY(to) names where it ends, then setDuration,
 * setInterpolator and start as on an Animator.
 */
public class ViewTranslateAnimator {
    private final View mView;
    private final ObjectAnimator mAnimator;

    public ViewTranslateAnimator(View view) {
        mView = view;
        mAnimator = new ObjectAnimator();
        mAnimator.setTarget(view);
        mAnimator.setPropertyName("translationY");
    }

    public ViewTranslateAnimator translationY(float value) {
        // The start value is read now, not at start, so the view jumps back to it if it moved in
        // between.
        mAnimator.setFloatValues(mView.getTranslationY(), value);
        return this;
    }

    public ViewTranslateAnimator setDuration(long duration) {
        mAnimator.setDuration(duration);
        return this;
    }

    public ViewTranslateAnimator setInterpolator(TimeInterpolator interpolator) {
        mAnimator.setInterpolator(interpolator);
        return this;
    }

    public void start() {
        mAnimator.start();
    }
}
