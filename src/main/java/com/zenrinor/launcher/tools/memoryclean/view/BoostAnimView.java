/*
 * Draws three white arcs turning about the centre or, once finished, a tick in the same stroke.
 * startBoost clears the flag and starts the looping spin, whose updates store angle and redraw;
 * finishBoost sets the flag, cancels the spin and redraws.
 */
package com.zenrinor.launcher.tools.memoryclean.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The boost in progress: three arcs spinning round; when the boost finishes they stop and a tick
 * takes their place.
 */
public class BoostAnimView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Path tick = new Path();
    private final ValueAnimator spin = ValueAnimator.ofFloat(0f, 360f);
    private float angle;
    private boolean finished;

    public BoostAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        spin.setDuration(600);
        spin.setRepeatCount(ValueAnimator.INFINITE);
        spin.setInterpolator(new LinearInterpolator());
        spin.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    public void startBoost() {
        finished = false;
        spin.start();
    }

    public void finishBoost() {
        finished = true;
        spin.cancel();
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        spin.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        if (finished) {
            tick.reset();
            // Tick points for a 200 px square: from 40 px left of centre, down to 10 px left and
            // about 29 px below, then up to 50 px right and about 29 px above.
            tick.moveTo(cx - size / 5, cy);
            tick.lineTo(cx - size / 20, cy + size / 7);
            tick.lineTo(cx + size / 4, cy - size / 7);
            canvas.drawPath(tick, paint);
            return;
        }
        for (int i = 1; i <= 3; i++) {
            // Radii are 1, 2 and 3 sevenths of the size, so 200 px gives about 29, 57 and 86 px
            // and leaves room inside the edge for the stroke.
            float r = size / 2 * i / 3.5f;
            oval.set(cx - r, cy - r, cx + r, cy + r);
            // The middle arc turns the other way; each arc sweeps 120 degrees from a start
            // staggered by 40 degrees per ring.
            canvas.drawArc(oval, (i % 2 == 0 ? -angle : angle) + i * 40, 120, false, paint);
        }
    }
}
