package com.zenrinor.launcher.weather.view.widgetanims;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.View;

import com.zenrinor.launcher.R;

/** The haze icon: the sun pops in while the haze lines slide in from either side. */
public class HazyAnim extends BaseAnimView {

    private static final int RES_ID = R.layout.weather_layout_hazy;
    private static final long ANIM_DURATION = 700;

    private final View mAnimView;
    private final View mSun;
    private final View mLine1;
    private final View mLine2;

    private boolean mIsAnimRunning;

    public HazyAnim(Context context) {
        mAnimView = View.inflate(context, RES_ID, null);
        mSun = mAnimView.findViewById(R.id.weather_sun);
        mLine1 = mAnimView.findViewById(R.id.weather_line_1);
        mLine2 = mAnimView.findViewById(R.id.weather_line_2);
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
        float distance = mAnimView.getResources().getDisplayMetrics().density * 24;
        ObjectAnimator slide0 = ObjectAnimator.ofPropertyValuesHolder(mLine1,
                PropertyValuesHolder.ofFloat("translationX", -distance, 0f),
                PropertyValuesHolder.ofFloat("alpha", 0f, 1f));
        slide0.setDuration(ANIM_DURATION);
        ObjectAnimator slide1 = ObjectAnimator.ofPropertyValuesHolder(mLine2,
                PropertyValuesHolder.ofFloat("translationX", distance, 0f),
                PropertyValuesHolder.ofFloat("alpha", 0f, 1f));
        slide1.setDuration(ANIM_DURATION);
        animSet.play(enter).with(slide0).with(slide1);
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mIsAnimRunning = false;
            }
        });
        animSet.start();
    }
}
