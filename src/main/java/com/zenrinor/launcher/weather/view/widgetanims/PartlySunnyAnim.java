package com.zenrinor.launcher.weather.view.widgetanims;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.zenrinor.launcher.R;

/** The partly-sunny icon: sun and cloud pop in; the cloud then bounces. */
public class PartlySunnyAnim extends BaseAnimView {

    private static final int RES_ID = R.layout.weather_layout_partlysunny;
    private static final long ANIM_DURATION = 700;

    private final View mAnimView;
    private final View mSun;
    private final View mCloud;

    private boolean mIsAnimRunning;

    public PartlySunnyAnim(Context context) {
        mAnimView = View.inflate(context, RES_ID, null);
        mSun = mAnimView.findViewById(R.id.weather_sun);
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
        ObjectAnimator enter = AnimHelper.getBaseObjectAnim(mSun, ANIM_DURATION);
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
