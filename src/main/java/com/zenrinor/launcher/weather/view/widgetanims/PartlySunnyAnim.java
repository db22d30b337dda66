/*
 * Inflates a layout holding an icon and a cloud and, on startAnim, makes both pop in together and
 * then bounces the cloud. Subclasses reuse this by passing their own layout and icon id. A flag
 * set at start and cleared by the set's end listener makes startAnim do nothing while a run is
 * active.
 */
package com.zenrinor.launcher.weather.view.widgetanims;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.zenrinor.launcher.R;

/**
 * The partly-sunny icon: sun and cloud pop in; the cloud then bounces. The partly-cloudy night is
 * the same animation with the moon.
 */
public class PartlySunnyAnim extends BaseAnimView {

    private static final long ANIM_DURATION = 700;

    private final View mAnimView;
    private final View mIcon;
    private final View mCloud;

    private boolean mIsAnimRunning;

    public PartlySunnyAnim(Context context) {
        this(context, R.layout.weather_layout_partlysunny, R.id.weather_sun);
    }

    /** The icon of the layout: the view of iconId and the cloud pop in. */
    protected PartlySunnyAnim(Context context, int layoutId, int iconId) {
        mAnimView = View.inflate(context, layoutId, null);
        mIcon = mAnimView.findViewById(iconId);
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
        ObjectAnimator enter = AnimHelper.getBaseObjectAnim(mIcon, ANIM_DURATION);
        // 700 * 4 / 7 is evaluated left to right in long arithmetic: 2800 / 7 = 400 ms, with no
        // remainder lost.
        ObjectAnimator bounce = AnimHelper.getBounceScaleAnim(mCloud, ANIM_DURATION * 4 / 7);
        bounce.setInterpolator(new DecelerateInterpolator());
        animSet.play(enter).with(AnimHelper.getBaseObjectAnim(mCloud, ANIM_DURATION));
        // The bounce is timed after the icon's entrance, which has the same 700 ms as the cloud's,
        // so it runs from 700 to 1100 ms.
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
