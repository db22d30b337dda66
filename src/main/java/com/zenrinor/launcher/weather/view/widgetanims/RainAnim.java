package com.zenrinor.launcher.weather.view.widgetanims;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.View;

import com.zenrinor.launcher.R;

/**
 * The rain icon: the cloud pops in, then the drops fall from it into place one after another. Snow
 * and sleet are the same animation with their own layout and falling views.
 */
public class RainAnim extends BaseAnimView {

    private static final long ANIM_DURATION = 700;

    private final View mAnimView;
    private final View mCloud;
    private final View[] mFalling;

    private boolean mIsAnimRunning;

    public RainAnim(Context context) {
        this(context, R.layout.weather_layout_rain,
                R.id.weather_drop_1, R.id.weather_drop_2, R.id.weather_drop_3);
    }

    /** The icon of the layout: its cloud, and the views of the ids falling in that order. */
    protected RainAnim(Context context, int layoutId, int... fallingIds) {
        mAnimView = View.inflate(context, layoutId, null);
        mCloud = mAnimView.findViewById(R.id.weather_cloud);
        mFalling = new View[fallingIds.length];
        for (int i = 0; i < fallingIds.length; i++) {
            mFalling[i] = mAnimView.findViewById(fallingIds[i]);
        }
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
        for (int i = 0; i < mFalling.length; i++) {
            mFalling[i].setAlpha(0f);
            ObjectAnimator fall = ObjectAnimator.ofPropertyValuesHolder(mFalling[i],
                    PropertyValuesHolder.ofFloat("translationY", -distance, 0f),
                    PropertyValuesHolder.ofFloat("alpha", 0f, 1f));
            fall.setDuration(ANIM_DURATION);
            fall.setStartDelay(150 * i);
            animSet.play(fall).after(enter);
        }
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mIsAnimRunning = false;
            }
        });
        animSet.start();
    }
}
