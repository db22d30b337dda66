/*
 * Builds the refresh weather view and spins its refresh icon once per startAnim call, ignoring
 * calls made while a spin is still running.
 */
package com.zenrinor.launcher.weather.view.widgetanims;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.zenrinor.launcher.R;

public class WeatherRefreshAnim extends BaseAnimView {

    private static final int RES_ID = R.layout.weather_layout_refresh;

    private static final long ANIM_DURATION = 3000;

    private View mAnimView;
    private ImageView mImgRefresh;

    private boolean mIsAnimRunning;

    public WeatherRefreshAnim(Context context) {
        mAnimView = View.inflate(context, RES_ID, null);
        mImgRefresh = (ImageView) mAnimView.findViewById(R.id.weather_refresh);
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

        // 1800 degrees is five full turns over 3000 ms, about 600 ms per turn on average. Because
        // 1800 looks the same as 0, the next spin can restart from 0 with no visible jump.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mImgRefresh, "rotation", 0f, 1800f);
        animator.setDuration(ANIM_DURATION);
        // Eases in and out, so the icon speeds up and then slows to a stop.
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsAnimRunning = false;
            }
        });
        animator.start();
    }
}
