/*
 * Draws a radar in three layers: a fixed back drawable, a middle drawable turned by a random angle
 * whose alpha rises with each loop, and a front drawable turned against the sweep. A looping
 * linear animator drives the sweep from 0 to 360 degrees and the alpha from 0 to 175 every 800 ms,
 * and it invalidates on each frame so onDraw repaints. The animating flag gates startSpinning and
 * stopSpinning. onSizeChanged supplies the width and height used as drawable bounds.
 */
package com.zenrinor.launcher.tools.memoryclean.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.zenrinor.launcher.R;

public class RadarShimmerView extends View {

    private ValueAnimator animator;
    private Drawable radarThree, radarTwo, radarOne;
    private final int baseAlpha = 75;
    private final float maxAlpha = 250;

    private int width, height, startAngle = 0;

    private boolean animating = false;
    /**
     * Starts at 250, so the middle layer is almost opaque before the first animation frame. While
     * spinning it stays between 0 and 175.
     */
    private int alpha = 250;
    private float sweepAngle = 0;


    public RadarShimmerView(Context context) {
        super(context);
        init(context);
    }

    public RadarShimmerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RadarShimmerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Picked once per instance, from 0 up to 359 degrees, so each view shows its middle layer
        // at its own fixed tilt.
        startAngle = (int) (Math.random() * 360);

        Resources res = context.getResources();
        radarThree = res.getDrawable(R.drawable.radar_three);
        radarTwo = res.getDrawable(R.drawable.radar_two);
        radarOne = res.getDrawable(R.drawable.radar_one);

        initAnimator();
    }

    private void initAnimator() {
        animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (Float) valueAnimator.getAnimatedValue();
                sweepAngle = 360 * value;
                // For example, an animated value of 0.5 gives a sweep of 180 degrees and an alpha
                // of 87.
                alpha = (int) (175 * value);
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }
        });
        // Because the animator repeats forever, it never finishes by itself. The end listener is
        // reached through the end() call in stopSpinning.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(800);
        animator.setInterpolator(new LinearInterpolator());
    }

    public void startSpinning() {
        Log.d(getClass().getSimpleName(), "startAnimating: -->" + (animator != null) + (animating));
        if (animator != null && !animating) {
            // Set before start() so that a second call arriving before onAnimationStart cannot
            // start the animator again.
            animating = true;
            animator.start();
        }
    }

    public void stopSpinning() {
        // Cleared even when the animator is not running, so a later startSpinning can always start
        // it.
        animating = false;
        if (animator != null && animator.isRunning()) {
            Log.d(getClass().getSimpleName(), "stopAnim: ");
            animator.end();
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.d(getClass().getSimpleName(), "onDraw: " + animating + sweepAngle);

        radarThree.setBounds(0, 0, width, height);
        radarTwo.setBounds(0, 0, width, height);
        radarOne.setBounds(0, 0, width, height);

        // Only the middle layer's alpha follows the animation. The other two layers keep their own
        // alpha.
        radarTwo.setAlpha(alpha);
        radarThree.draw(canvas);

        canvas.save();
        canvas.rotate(startAngle, width / 2, height / 2);
        radarTwo.draw(canvas);
        canvas.restore();


        Log.d(getClass().getSimpleName(), "onDraw: " + sweepAngle);

        canvas.save();
        // The negative angle turns the front layer counterclockwise about the view's centre.
        canvas.rotate(-sweepAngle, width / 2, height / 2);
        radarOne.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }
}
