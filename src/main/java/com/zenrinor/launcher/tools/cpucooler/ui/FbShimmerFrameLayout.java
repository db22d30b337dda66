/*
 * A frame layout that paints a moving translucent white band over its children while its animator
 * runs. The animator sweeps position linearly from -1 to 2 every 1.5 s, without end, and each
 * update asks for a redraw. dispatchDraw draws the children first and then the gradient band on
 * top. startShimmer ignores repeat calls, and stopShimmer cancels the sweep and resets the
 * position.
 */
package com.zenrinor.launcher.tools.cpucooler.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

/**
 * A frame whose children are crossed by a light band, left to right, while shimmering.
 */
public class FbShimmerFrameLayout extends FrameLayout {
    private final Paint paint = new Paint();
    /**
     * The range is in view widths: at -1 the band lies a full width to the left and at 2 it lies
     * two widths to the right, so it enters and leaves whole and each pass spends time off-screen.
     */
    private final ValueAnimator sweep = ValueAnimator.ofFloat(-1f, 2f);
    private float position = -1f;

    public FbShimmerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        sweep.setDuration(1500);
        sweep.setRepeatCount(ValueAnimator.INFINITE);
        sweep.setInterpolator(new LinearInterpolator());
        sweep.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                position = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    public void startShimmer() {
        if (!sweep.isStarted()) {
            sweep.start();
        }
    }

    public void stopShimmer() {
        sweep.cancel();
        position = -1f;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // After cancel the animator no longer counts as started, so once stopped nothing is drawn
        // over the children.
        if (!sweep.isStarted() || getWidth() == 0) {
            return;
        }
        float band = getWidth() / 3f;
        float start = position * getWidth();
        // A new gradient is built each frame, anchored at the band's start; CLAMP extends its
        // transparent ends, so only the band itself shows.
        paint.setShader(new LinearGradient(start, 0, start + band, 0,
                new int[]{Color.TRANSPARENT, Color.argb(90, 255, 255, 255), Color.TRANSPARENT},
                null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
