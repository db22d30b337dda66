/*
 * Inflates the clear-night layout once and, on startAnim, plays the moon image's fade-and-grow
 * entrance and then a sway; calls that arrive while a run is still going are ignored.
 */
package com.zenrinor.launcher.weather.view.widgetanims;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import com.zenrinor.launcher.R;

/** The clear-night icon: the moon pops in, then sways a little. */
public class MoonAnim extends BaseAnimView {

    private static final int RES_ID = R.layout.weather_layout_nt_sunny;
    private static final long ANIM_DURATION = 700;

    private final View mAnimView;
    private final View mImage;

    private boolean mIsAnimRunning;

    public MoonAnim(Context context) {
        mAnimView = View.inflate(context, RES_ID, null);
        mImage = mAnimView.findViewById(R.id.condition_image);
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
        ObjectAnimator enter = AnimHelper.getBaseObjectAnim(mImage, ANIM_DURATION);
        // The rotation keyframes, in degrees, are spread evenly over 700 ms: tilt to -12, swing to
        // 8, then return upright.
        ObjectAnimator sway = ObjectAnimator.ofFloat(mImage, "rotation", 0f, -12f, 8f, 0f);
        sway.setDuration(ANIM_DURATION);
        animSet.play(enter);
        // The sway waits for the entrance, so a run lasts 1400 ms before the listener clears the
        // flag.
        animSet.play(sway).after(enter);
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mIsAnimRunning = false;
            }
        });
        animSet.start();
    }
}
