package com.zenrinor.launcher.util;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Makes the small view animations the launcher plays.
 */
public class AnimationHelper {
    private static AnimationHelper sInstance;

    public static synchronized AnimationHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AnimationHelper();
        }
        return sInstance;
    }

    /** A scale around the pivot given as fractions of the view's size. */
    public Animation createScaleAnimation(float fromX, float toX, float fromY, float toY,
                                          float pivotX, float pivotY, int duration, boolean fillAfter) {
        ScaleAnimation animation = new ScaleAnimation(fromX, toX, fromY, toY,
                Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
        animation.setDuration(duration);
        animation.setFillAfter(fillAfter);
        return animation;
    }
}
