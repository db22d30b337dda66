package com.zenrinor.launcher.weather.view.widgetanims;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.zenrinor.launcher.R;

/** The partly-cloudy-night icon: moon and cloud pop in; the cloud then bounces. */
public class NightPartlySunnyAnim extends BaseAnimView {

    private static final int RES_ID = R.layout.weather_layout_nt_partlysunny;
    private static final long ANIM_DURATION = 700;

    private final View mAnimView;
    private final View mMoon;
    private final View mCloud;

    private boolean mIsAnimRunning;

    public NightPartlySunnyAnim(Context context) {
        mAnimView = View.inflate(context, RES_ID, null);
        mMoon = mAnimView.findViewById(R.id.weather_moon);
        mCloud = mAnimView.findViewById(R.id.weather_cloud);
    }

    @Override
    public View getView() {
        return mAnimView;
    }

    @Override
    public void startAnim() {
        if (mIsAnimRunning) {
            return;
        }
        mIsAnimRunning = true;
        AnimatorSet animSet = new AnimatorSet();
        ObjectAnimator enter = AnimHelper.getBaseObjectAnim(mMoon, ANIM_DURATION);
        ObjectAnimator bounce = AnimHelper.getBounceScaleAnim(mCloud, ANIM_DURATION * 4 / 7);
        bounce.setInterpolator(new DecelerateInterpolator());
        animSet.play(enter).with(AnimHelper.getBaseObjectAnim(mCloud, ANIM_DURATION));
        animSet.play(bounce).after(enter);
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mIsAnimRunning = false;
            }
        });
        animSet.start();
    }
}
