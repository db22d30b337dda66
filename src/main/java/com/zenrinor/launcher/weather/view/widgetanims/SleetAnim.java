package com.zenrinor.launcher.weather.view.widgetanims;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.View;

import com.zenrinor.launcher.R;

/** The sleet icon: the cloud pops in, then drops and a flake fall from it into place one after another. */
public class SleetAnim extends BaseAnimView {

    private static final int RES_ID = R.layout.weather_layout_sleet;
    private static final long ANIM_DURATION = 700;

    private final View mAnimView;
    private final View mCloud;
    private final View mDrop1;
    private final View mFlake1;
    private final View mDrop2;

    private boolean mIsAnimRunning;

    public SleetAnim(Context context) {
        mAnimView = View.inflate(context, RES_ID, null);
        mCloud = mAnimView.findViewById(R.id.weather_cloud);
        mDrop1 = mAnimView.findViewById(R.id.weather_drop_1);
        mFlake1 = mAnimView.findViewById(R.id.weather_flake_1);
        mDrop2 = mAnimView.findViewById(R.id.weather_drop_2);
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
        mDrop1.setAlpha(0f);
        ObjectAnimator fall0 = ObjectAnimator.ofPropertyValuesHolder(mDrop1,
                PropertyValuesHolder.ofFloat("translationY", -distance, 0f),
                PropertyValuesHolder.ofFloat("alpha", 0f, 1f));
        fall0.setDuration(ANIM_DURATION);
        fall0.setStartDelay(0);
        animSet.play(fall0).after(enter);
        mFlake1.setAlpha(0f);
        ObjectAnimator fall1 = ObjectAnimator.ofPropertyValuesHolder(mFlake1,
                PropertyValuesHolder.ofFloat("translationY", -distance, 0f),
                PropertyValuesHolder.ofFloat("alpha", 0f, 1f));
        fall1.setDuration(ANIM_DURATION);
        fall1.setStartDelay(150);
        animSet.play(fall1).after(enter);
        mDrop2.setAlpha(0f);
        ObjectAnimator fall2 = ObjectAnimator.ofPropertyValuesHolder(mDrop2,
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
