/*
 * Builds the sunny weather view from its layout and plays a one-shot fade-and-grow on its
 * condition image. The mIsAnimRunning flag stops a second startAnim call from stacking another
 * animator while one is still playing.
 */
package com.zenrinor.launcher.weather.view.widgetanims;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.zenrinor.launcher.R;

public class SunnyAnim extends BaseAnimView {

    private static final int RES_ID = R.layout.weather_layout_sunny;
    private static final long ANIM_DURATION = 700;

    private View mAnimView;
    private ImageView mImgMoon;

    /**
     * Set when startAnim begins and cleared by the listener's onAnimationEnd, which Android also
     * calls after a cancel, so the flag does not stay stuck.
     */
    private boolean mIsAnimRunning;

    public SunnyAnim(Context context) {
        mAnimView = View.inflate(context, RES_ID, null);
        mImgMoon = (ImageView) mAnimView.findViewById(R.id.condition_image);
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

        // Alpha, scaleX and scaleY all go from 0 to 1 in one animator over 700 ms, so the image
        // grows from nothing while it fades in.
        PropertyValuesHolder holderAlpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1.0f);
        PropertyValuesHolder holderScaleX = PropertyValuesHolder.ofFloat("scaleX", 0.0f, 1.0f);
        PropertyValuesHolder holderScaleY = PropertyValuesHolder.ofFloat("scaleY", 0.0f, 1.0f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(mImgMoon,
                holderAlpha, holderScaleX, holderScaleY);
        animator.setDuration(ANIM_DURATION);
        // A factor of 0.8, below the default of 1, gives a gentler slowdown near the end.
        animator.setInterpolator(new DecelerateInterpolator(0.8f));
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                mIsAnimRunning = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsAnimRunning = false;
            }
        });
        animator.start();
    }
}
