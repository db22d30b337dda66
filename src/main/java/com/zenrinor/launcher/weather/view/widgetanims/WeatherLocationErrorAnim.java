/*
 * Builds the location-error weather view and animates it. The three base images and the error
 * image run AnimHelper's base animation together, then the middle and top images bounce once the
 * bottom image's animation ends. startAnim is ignored while the set is running, and the flag
 * clears only when the whole AnimatorSet ends.
 */
package com.zenrinor.launcher.weather.view.widgetanims;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.zenrinor.launcher.R;

public class WeatherLocationErrorAnim extends BaseAnimView {

    private static final int RES_ID = R.layout.weather_layout_location_error;

    private static final long ANIM_DURATION = 700;

    private View mAnimView;

    private ImageView mImgBottom;
    private ImageView mImgMiddle;
    private ImageView mImgTop;
    /**
     * Takes part only in the shared base animation and gets no bounce.
     */
    private ImageView mImgUnknown;

    private boolean mIsAnimRunning;

    public WeatherLocationErrorAnim(Context context) {
        mAnimView = View.inflate(context, RES_ID, null);
        mImgBottom = (ImageView) mAnimView.findViewById(R.id.weather_base_bottom);
        mImgMiddle = (ImageView) mAnimView.findViewById(R.id.weather_base_middle);
        mImgTop = (ImageView) mAnimView.findViewById(R.id.weather_base_top);
        mImgUnknown = (ImageView) mAnimView.findViewById(R.id.weather_location_error);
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

        ObjectAnimator animBottom = AnimHelper.getBaseObjectAnim(mImgBottom, ANIM_DURATION);
        ObjectAnimator animMiddle = AnimHelper.getBaseObjectAnim(mImgMiddle, ANIM_DURATION);
        ObjectAnimator animTop = AnimHelper.getBaseObjectAnim(mImgTop, ANIM_DURATION);
        ObjectAnimator animUnknown = AnimHelper.getBaseObjectAnim(mImgUnknown, ANIM_DURATION);
        // The bounce length is the literal 400 ms, which matches the 700 * 4 / 7 used for the
        // cloudy view but does not follow ANIM_DURATION if that changes.
        ObjectAnimator animMiddleBounce =
                AnimHelper.getBounceScaleAnim(mImgMiddle, 400);
        ObjectAnimator animTopBounce =
                AnimHelper.getBounceScaleAnim(mImgTop, 400);

        // Set after the helper builds each bounce, so these interpolators override the helper's
        // choice; the top image uses the milder 0.8 factor.
        animMiddleBounce.setInterpolator(new DecelerateInterpolator());
        animTopBounce.setInterpolator(new DecelerateInterpolator(0.8f));

        AnimatorSet animSet = new AnimatorSet();
        animSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsAnimRunning = false;
            }
        });
        animSet.play(animBottom).with(animMiddle).with(animTop).with(animUnknown);
        // after(animBottom) ties the start of the bounces to the end of the bottom image's
        // animation, not to the end of the error image's.
        animSet.play(animTopBounce).after(animBottom).with(animMiddleBounce);
        animSet.start();
    }

}
