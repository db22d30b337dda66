package com.zenrinor.launcher.font;

import android.animation.TypeEvaluator;
import android.graphics.Point;

/**
 * Turns an angle in degrees (Float key frames such as 0, 360, 720) into a point on a small circle,
 * so the scan dialog's icon circles while the scan runs.
 */
public class PointEvaluator implements TypeEvaluator<Object> {
    private static final int RADIUS = 20;

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        float start = (Float) startValue;
        double angle = Math.toRadians(start + fraction * ((Float) endValue - start));
        return new Point((int) Math.round(RADIUS * Math.cos(angle)), (int) Math.round(RADIUS * Math.sin(angle)));
    }
}
