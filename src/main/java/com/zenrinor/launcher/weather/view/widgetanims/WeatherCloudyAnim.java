/*
 * Builds the cloudy weather view from its layout and animates its three stacked images. All three
 * run an AnimHelper base animation together, then the middle and top images play a bounce-scale
 * animation once the bottom one finishes. A running flag blocks restarts until the whole set ends.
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

public class WeatherCloudyAnim extends BaseAnimView {

    private static final int RES_ID = R.layout.weather_layout_cloudy;

    private static final long ANIM_DURATION = 700;

    private View mAnimView;
    private ImageView mImageBottom;
    private ImageView mImageMiddle;
    private ImageView mImageTop;

    /**
     * Cleared only from the set's onAnimationEnd, which fires once all five animators have
     * finished.
     */
    private boolean mIsAnimRunning;

    public WeatherCloudyAnim(Context context) {
        mAnimView = View.inflate(context, RES_ID, null);
        mImageBottom = (ImageView) mAnimView.findViewById(R.id.weather_base_bottom);
        mImageMiddle = (ImageView) mAnimView.findViewById(R.id.weather_base_middle);
        mImageTop = (ImageView) mAnimView.findViewById(R.id.weather_base_top);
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

        ObjectAnimator animBottom = AnimHelper.getBaseObjectAnim(mImageBottom, ANIM_DURATION);
        ObjectAnimator animMiddle = AnimHelper.getBaseObjectAnim(mImageMiddle, ANIM_DURATION);
        ObjectAnimator animTop = AnimHelper.getBaseObjectAnim(mImageTop, ANIM_DURATION);
        // 700 * 4 / 7 gives 400 ms. The multiplication has to come first, because 4 / 7 alone is 0
        // in integer math.
        ObjectAnimator animMiddleBounce =
                AnimHelper.getBounceScaleAnim(mImageMiddle, ANIM_DURATION * 4 / 7);
        ObjectAnimator animTopBounce =
                AnimHelper.getBounceScaleAnim(mImageTop, ANIM_DURATION * 4 / 7);

        // Set after the helper builds each bounce, so these calls replace any interpolator the
        // helper chose; the top image gets the milder 0.8 factor.
        animMiddleBounce.setInterpolator(new DecelerateInterpolator());
        animTopBounce.setInterpolator(new DecelerateInterpolator(0.8f));

        AnimatorSet animSet = new AnimatorSet();
        animSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsAnimRunning = false;
            }
        });
        // The three base animations start at the same moment.
        animSet.play(animBottom).with(animMiddle).with(animTop);
        // Both bounces begin when animBottom ends, so the set's end listener fires only after they
        // finish too.
        animSet.play(animTopBounce).after(animBottom).with(animMiddleBounce);
        animSet.start();
    }

}
