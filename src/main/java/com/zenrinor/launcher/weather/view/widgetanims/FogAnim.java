/*
 * Builds a fog-style weather icon from a layout and plays its entrance on demand. The constructor
 * inflates the layout once and looks up the icon and two line views, getView hands out that same
 * inflated view, and startAnim runs one 700 ms animation across all three. A running flag is set
 * at start and cleared by the set's end listener, so calls that arrive while an entrance is still
 * playing are dropped.
 */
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
 * The fog icon: the cloud pops in while the fog lines slide in from either side. The haze icon is
 * the same animation with the sun.
 */
public class FogAnim extends BaseAnimView {

    private static final long ANIM_DURATION = 700;

    private final View mAnimView;
    private final View mIcon;
    private final View mLine1;
    private final View mLine2;

    /**
     * Set by startAnim and cleared only when the whole set ends, so each entrance plays to
     * completion before another can begin.
     */
    private boolean mIsAnimRunning;

    public FogAnim(Context context) {
        this(context, R.layout.weather_layout_fog, R.id.weather_cloud);
    }

    /** The icon of the layout: the view of iconId pops in, its lines slide in. */
    protected FogAnim(Context context, int layoutId, int iconId) {
        // Inflated with no parent; whoever calls getView attaches it.
        mAnimView = View.inflate(context, layoutId, null);
        mIcon = mAnimView.findViewById(iconId);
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
        ObjectAnimator enter = AnimHelper.getBaseObjectAnim(mIcon, ANIM_DURATION);
        // The slide distance is 24 dp in pixels, so a density of 2 gives 48 px.
        float distance = mAnimView.getResources().getDisplayMetrics().density * 24;
        // The first line comes in from the left and the second from the right; both also fade in.
        ObjectAnimator slide0 = ObjectAnimator.ofPropertyValuesHolder(mLine1,
                PropertyValuesHolder.ofFloat("translationX", -distance, 0f),
                PropertyValuesHolder.ofFloat("alpha", 0f, 1f));
        slide0.setDuration(ANIM_DURATION);
        ObjectAnimator slide1 = ObjectAnimator.ofPropertyValuesHolder(mLine2,
                PropertyValuesHolder.ofFloat("translationX", distance, 0f),
                PropertyValuesHolder.ofFloat("alpha", 0f, 1f));
        slide1.setDuration(ANIM_DURATION);
        // All three animators start together and share one duration, so the set ends after 700 ms.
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
