package com.zenrinor.launcher.allapps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

import com.zenrinor.launcher.R;

/**
 * The drawer's small ad badge: while it may run, its centre image swings to draw the eye.
 */
public class AnimAdView extends FrameLayout {
    private static final int SWING_DURATION = 600;
    private boolean mRunAnim = true;

    public AnimAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts the swing after the delay, when the view may run its animation. */
    public void startAdAnim(int delay) {
        View center = findViewById(R.id.ad_center);
        if (!mRunAnim || center == null) {
            return;
        }
        RotateAnimation swing = new RotateAnimation(-15, 15,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0f);
        swing.setDuration(SWING_DURATION);
        swing.setStartOffset(delay);
        swing.setRepeatCount(Animation.INFINITE);
        swing.setRepeatMode(Animation.REVERSE);
        center.startAnimation(swing);
    }

    public void setRunAnim(boolean runAnim) {
        mRunAnim = runAnim;
        if (runAnim && getVisibility() == VISIBLE) {
            startAdAnim(0);
        } else if (!runAnim) {
            stopAdAnim();
        }
    }

    public void stopAdAnim() {
        View center = findViewById(R.id.ad_center);
        if (center != null) {
            center.clearAnimation();
        }
    }
}
