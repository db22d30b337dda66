/*
 * Abstract Drawable that only declares what subclasses must provide: a settable memory percent,
 * scale, rotation, a start angle to add to and read, a parameter reset, and an inner Drawable.
 */
package com.zenrinor.launcher.swidget.speedup;

import android.graphics.drawable.Drawable;

public abstract class BaseSpeedUpDrawable extends Drawable {
    public abstract int getMemoryPercent();

    public abstract void resetParam();

    public abstract void setMemoryPercent(int memoryPercent);
    public abstract void setScaleX(float scaleX);
    public abstract void setScaleY(float scaleY);
    public abstract void setRotation(float rotation);
    public abstract void addStartAngle(float startAngle);
    public abstract float getStartAngle();

    public abstract void setDrawable(Drawable drawable);
}
