/*
 * Draws eight rectangular teeth around a filled disc and turns the whole view through its rotation
 * property. An ObjectAnimator drives the turning; it is made once and reused by start and stop.
 */
package com.zenrinor.launcher.customview;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A toothed gear that turns while something runs (the settings' update check): start() sets it
 * turning, stop() stops it where it is.
 */
public class ToothedGearView extends View {
    private static final int TEETH = 8;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ObjectAnimator rotation;

    public ToothedGearView(Context context) {
        this(context, null);
    }

    public ToothedGearView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFFFFF);
    }

    public void start() {
        if (rotation == null) {
            // One full turn every 1200 ms at a steady speed, repeating until it is cancelled.
            rotation = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
            rotation.setDuration(1200);
            rotation.setRepeatCount(ValueAnimator.INFINITE);
            rotation.setInterpolator(new LinearInterpolator());
        }
        // Calling start() again while the gear is turning does nothing, so it does not jump back
        // to 0°.
        if (!rotation.isStarted()) {
            rotation.start();
        }
    }

    public void stop() {
        if (rotation != null) {
            // A cancel leaves the view at its current angle. The next start() runs the animation
            // again from 0°.
            rotation.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(cx, cy);
        // In a 100×100 view: r is 50, each tooth is 12.5 wide and runs from the centre to the
        // edge, and the disc has a radius of 37.5. The teeth therefore stick out 12.5 past the
        // disc.
        float tooth = r / 4f;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < TEETH; i++) {
            canvas.save();
            canvas.rotate(i * 360f / TEETH, cx, cy);
            canvas.drawRect(cx - tooth / 2f, cy - r, cx + tooth / 2f, cy, paint);
            canvas.restore();
        }
        canvas.drawCircle(cx, cy, r - tooth, paint);
    }
}
