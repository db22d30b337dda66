package com.zenrinor.launcher.weather.view.widgetanims;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.View;

import com.zenrinor.launcher.R;

/** The snow icon: the cloud pops in, then the flakes fall from it into place one after another. */
public class SnowAnim extends BaseAnimView {

    private static final int RES_ID = R.layout.weather_layout_snow;
    private static final long ANIM_DURATION = 700;

    private final View mAnimView;
    private final View mCloud;
    private final View mFlake1;
    private final View mFlake2;
    private final View mFlake3;

    private boolean mIsAnimRunning;

    public SnowAnim(Context context) {
        mAnimView = View.inflate(context, RES_ID, null);
        mCloud = mAnimView.findViewById(R.id.weather_cloud);
        mFlake1 = mAnimView.findViewById(R.id.weather_flake_1);
        mFlake2 = mAnimView.findViewById(R.id.weather_flake_2);
        mFlake3 = mAnimView.findViewById(R.id.weather_flake_3);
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
        ObjectAnimator enter = AnimHelper.getBaseObjectAnim(mCloud, ANIM_DURATION);
        animSet.play(enter);
        float distance = mAnimView.getResources().getDisplayMetrics().density * 16;
        mFlake1.setAlpha(0f);
        ObjectAnimator fall0 = ObjectAnimator.ofPropertyValuesHolder(mFlake1,
                PropertyValuesHolder.ofFloat("translationY", -distance, 0f),
                PropertyValuesHolder.ofFloat("alpha", 0f, 1f));
        fall0.setDuration(ANIM_DURATION);
        fall0.setStartDelay(0);
        animSet.play(fall0).after(enter);
        mFlake2.setAlpha(0f);
        ObjectAnimator fall1 = ObjectAnimator.ofPropertyValuesHolder(mFlake2,
                PropertyValuesHolder.ofFloat("translationY", -distance, 0f),
                PropertyValuesHolder.ofFloat("alpha", 0f, 1f));
        fall1.setDuration(ANIM_DURATION);
        fall1.setStartDelay(150);
        animSet.play(fall1).after(enter);
        mFlake3.setAlpha(0f);
        ObjectAnimator fall2 = ObjectAnimator.ofPropertyValuesHolder(mFlake3,
                PropertyValuesHolder.ofFloat("translationY", -distance, 0f),
                PropertyValuesHolder.ofFloat("alpha", 0f, 1f));
        fall2.setDuration(ANIM_DURATION);
        fall2.setStartDelay(300);
        animSet.play(fall2).after(enter);
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mIsAnimRunning = false;
            }
        });
        animSet.start();
    }
}
