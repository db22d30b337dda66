package com.zenrinor.launcher.tools.cpucooler.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.zenrinor.launcher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The cooling layer: snowflakes (the children with id snow_flake) fall across it while the
 * message (tv_cool_down) fades in; the layer goes away when the snow has fallen.
 */
public class SnowAnimLayout extends FrameLayout {
    private static final long DURATION = 2000;

    public SnowAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A new set each call: the flakes fall from above the layer to below it, one after another. */
    public AnimatorSet getSnowAnimSet() {
        List<Animator> animators = new ArrayList<>();
        float height = getResources().getDisplayMetrics().heightPixels;
        int flakes = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getId() != R.id.snow_flake) {
                continue;
            }
            ObjectAnimator fall = ObjectAnimator.ofFloat(child, "translationY", -height / 2, height);
            fall.setStartDelay(flakes++ * 200L);
            fall.setDuration(DURATION);
            animators.add(fall);
        }
        ObjectAnimator message = ObjectAnimator.ofFloat(findViewById(R.id.tv_cool_down), "alpha", 0f, 1f);
        message.setDuration(DURATION / 2);
        animators.add(message);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        return set;
    }

    public void onAnimStart() {
        setVisibility(VISIBLE);
    }

    public void onAnimEnd() {
        setVisibility(GONE);
    }
}
