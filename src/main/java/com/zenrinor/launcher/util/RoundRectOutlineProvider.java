/*
 * Supplies a square outline with rounded corners around a fixed center. setProgress moves its
 * radius between a start value and an end value, and getOutline reports the last rect and radius
 * that setProgress computed.
 */
package com.zenrinor.launcher.util;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RoundRectOutlineProvider extends ViewOutlineProvider {
    private int centerX, centerY;
    private float startRadius, endRadius;
    private int currentRadius;
    private final Rect outlineRect;

    public RoundRectOutlineProvider(int centerX, int centerY, float startRadius, float endRadius) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.startRadius = startRadius;
        this.endRadius = endRadius;
        outlineRect = new Rect();
    }

    /**
     * Linear blend, truncated to int. With start 10, end 50 and p 0.5 the radius is 30, giving a
     * 60 by 60 square around the center.
     */
    public void setProgress(float p) {
        currentRadius = (int) (startRadius * (1 - p) + endRadius * p);
        outlineRect.left = centerX - currentRadius;
        outlineRect.top = centerY - currentRadius;
        outlineRect.right = centerX + currentRadius;
        outlineRect.bottom = centerY + currentRadius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        // The corner radius is half the square's side, so the rounded rect is drawn as a circle.
        outline.setRoundRect(outlineRect, currentRadius);
    }
}
