/*
 * Static factories for PropertyValuesHolder objects that animate common View properties. Each
 * names its property by the string constant that ObjectAnimator matches to the View's setter, and
 * takes the float keyframes to pass through, so several holders can be combined in one
 * ObjectAnimator.ofPropertyValuesHolder call.
 */
package com.zenrinor.launcher.swidget.utils;

import android.animation.PropertyValuesHolder;

public class AnimatorUtils {
    public static final String LUFFY_TAG = "luffy";
    public static final String ROTATION = "rotation";
    public static final String TRANSLATION_X = "translationX";
    public static final String TRANSLATION_Y = "translationY";
    public static final String ALPHA = "alpha";
    public static final String SCALE_X = "scaleX";
    public static final String SCALE_Y = "scaleY";

    // 工具类不允许实例化
    private AnimatorUtils() {
    }

    /**
     * Values are degrees, so rotation(0f, 360f) turns a view one full turn.
     */
    public static PropertyValuesHolder rotation(float... values) {
        return PropertyValuesHolder.ofFloat(ROTATION, values);
    }

    /**
     * translationX(0f, 100f) moves a view from its laid-out position to 100 pixels right of it.
     */
    public static PropertyValuesHolder translationX(float... values) {
        return PropertyValuesHolder.ofFloat(TRANSLATION_X, values);
    }

    public static PropertyValuesHolder translationY(float... values) {
        return PropertyValuesHolder.ofFloat(TRANSLATION_Y, values);
    }

    public static PropertyValuesHolder alpha(float... values) {
        return PropertyValuesHolder.ofFloat(ALPHA, values);
    }

    public static PropertyValuesHolder scaleX(float... values) {
        return PropertyValuesHolder.ofFloat(SCALE_X, values);
    }

    public static PropertyValuesHolder scaleY(float... values) {
        return PropertyValuesHolder.ofFloat(SCALE_Y, values);
    }
}
