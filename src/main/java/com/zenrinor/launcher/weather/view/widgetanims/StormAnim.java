/*
 * Inflates the thunderstorm layout once and, on startAnim, pops the cloud in and then flashes the
 * bolt; calls that arrive while a run is active are ignored.
 */
package com.zenrinor.launcher.weather.view.widgetanims;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import com.zenrinor.launcher.R;

/** The thunderstorm icon: the cloud pops in, then the bolt flashes twice. */
public class StormAnim extends BaseAnimView {

    private static final int RES_ID = R.layout.weather_layout_tstorms;
    private static final long ANIM_DURATION = 700;

    private final View mAnimView;
    private final View mCloud;
    private final View mBolt;

    private boolean mIsAnimRunning;

    public StormAnim(Context context) {
        mAnimView = View.inflate(context, RES_ID, null);
        mCloud = mAnimView.findViewById(R.id.weather_cloud);
        mBolt = mAnimView.findViewById(R.id.weather_bolt);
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
        // An animator sequenced after another does not apply its start value until it begins, so
        // the bolt is hidden here; otherwise it would show during the cloud's 700 ms entrance.
        mBolt.setAlpha(0f);
        // Alpha keyframes 0, 1, 0, 1 over 700 ms give two flashes, ending fully visible.
        ObjectAnimator flash = ObjectAnimator.ofFloat(mBolt, "alpha", 0f, 1f, 0f, 1f);
        flash.setDuration(ANIM_DURATION);
        animSet.play(enter);
        animSet.play(flash).after(enter);
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mIsAnimRunning = false;
            }
        });
        animSet.start();
    }
}
