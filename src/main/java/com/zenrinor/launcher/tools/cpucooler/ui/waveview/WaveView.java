/*
 * Draws two translucent white sine bands, each filled from its wave line down to the bottom edge,
 * and slides them sideways. The looping animator writes phase and invalidates on every frame, and
 * onDraw reads it, so the waves move only between attach and detach.
 */
package com.zenrinor.launcher.tools.cpucooler.ui.waveview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Two light sine waves drifting along the bottom edge of the header.
 */
public class WaveView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Runs from 0 to 1 every 2 s, linearly and without end. Phase is a fraction of one wavelength,
     * and one wavelength spans the width, so each cycle moves the wave a full width.
     */
    private final ValueAnimator shift = ValueAnimator.ofFloat(0f, 1f);
    private float phase;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.argb(70, 255, 255, 255));
        shift.setDuration(2000);
        shift.setRepeatCount(ValueAnimator.INFINITE);
        shift.setInterpolator(new LinearInterpolator());
        shift.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        shift.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        shift.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawWave(canvas, phase, 0.5f);
        // This wave is half a wavelength out of step with the first and sits lower, with its
        // baseline at 60% of the height instead of 50%.
        drawWave(canvas, phase + 0.5f, 0.6f);
    }

    private void drawWave(Canvas canvas, float offset, float level) {
        int w = getWidth();
        int h = getHeight();
        float amplitude = h / 8f;
        path.reset();
        path.moveTo(0, h);
        for (int x = 0; x <= w; x += 8) {
            // Math.max avoids dividing by zero before layout.
            double angle = 2 * Math.PI * ((double) x / Math.max(w, 1) + offset);
            path.lineTo(x, (float) (h * level + amplitude * Math.sin(angle)));
        }
        path.lineTo(w, h);
        path.close();
        canvas.drawPath(path, paint);
    }
}
