/*
 * A relative layout that, once started, shows four translucent white circles pulsing outward from
 * its centre behind its other children. The constructor builds the circles, each a 64 dp square
 * view, and gives each an endlessly repeating growth from 1x to 6x and a fade from opaque to
 * clear, all in one AnimatorSet. startRippleAnimation reveals the circles and starts the set, and
 * detaching from the window cancels it. All circles share one paint.
 */
package com.zenrinor.launcher.tools.cpucooler.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Circles that grow from the centre and fade out, one after another, behind the layout's children.
 */
public class RippleBackground extends RelativeLayout {
    private static final int RIPPLE_COUNT = 4;
    private static final long DURATION = 3000;
    private static final float SCALE = 6f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<View> ripples = new ArrayList<>();
    private AnimatorSet animatorSet;

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.argb(90, 255, 255, 255));
        float radius = 32 * getResources().getDisplayMetrics().density;
        List<android.animation.Animator> animators = new ArrayList<>();
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            View ripple = new RippleCircle(context, radius);
            LayoutParams params = new LayoutParams((int) (2 * radius), (int) (2 * radius));
            params.addRule(CENTER_IN_PARENT, TRUE);
            // Hidden until startRippleAnimation, so no full-size circle shows before it starts to
            // animate.
            ripple.setVisibility(INVISIBLE);
            // Added first in the child order, so the layout's own children are drawn over it.
            addView(ripple, 0, params);
            ripples.add(ripple);
            // Staggers the starts by a quarter of the 3000 ms duration, at 0, 750, 1500 and 2250
            // ms, so a new ring begins every 750 ms.
            long delay = i * DURATION / RIPPLE_COUNT;
            animators.add(repeat(ObjectAnimator.ofFloat(ripple, "scaleX", 1f, SCALE), delay));
            animators.add(repeat(ObjectAnimator.ofFloat(ripple, "scaleY", 1f, SCALE), delay));
            animators.add(repeat(ObjectAnimator.ofFloat(ripple, "alpha", 1f, 0f), delay));
        }
        animatorSet = new AnimatorSet();
        // The set passes its interpolator to each child animation, so every ring eases in and out.
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.playTogether(animators);
    }

    /**
     * The start delay applies only before the first cycle, so the stagger between rings carries
     * over to every repeat.
     */
    private static ObjectAnimator repeat(ObjectAnimator animator, long delay) {
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setStartDelay(delay);
        animator.setDuration(DURATION);
        return animator;
    }

    public void startRippleAnimation() {
        // Repeat calls do nothing while the set is running.
        if (animatorSet.isRunning()) {
            return;
        }
        for (View ripple : ripples) {
            ripple.setVisibility(VISIBLE);
        }
        animatorSet.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        animatorSet.cancel();
        super.onDetachedFromWindow();
    }

    private class RippleCircle extends View {
        private final float radius;

        RippleCircle(Context context, float radius) {
            super(context);
            this.radius = radius;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The radius stays fixed and the circle is drawn at the view's centre; the growth
            // comes from scaleX and scaleY.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        }
    }
}
