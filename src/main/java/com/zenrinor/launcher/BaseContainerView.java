package com.zenrinor.launcher;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A full-screen panel of the launcher (the all-apps drawer): it lays its content out inside the
 * container padding and follows the launcher's state changes.
 */
public abstract class BaseContainerView extends FrameLayout {
    /** Where the content sits: inside the container padding, once the view has a size. */
    protected Rect mContentBounds = new Rect();
    private final int mContainerPadding;

    public BaseContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContainerPadding = getResources().getDimensionPixelSize(R.dimen.container_padding);
    }

    /** Lays out the search bar inside searchBarBounds and the content inside padding. */
    protected abstract void applyInsets(Rect searchBarBounds, Rect padding);

    public void updatePaddings() {
        applyInsets(new Rect(0, 0, getMeasuredWidth(), 0),
                new Rect(mContainerPadding, 0, mContainerPadding, 0));
    }

    public void updateBackgroundAndPaddings() {
        updatePaddings();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mContentBounds.set(mContainerPadding, 0, w - mContainerPadding, h);
    }

    public void onTransitionPrepare(Launcher launcher, boolean showing, boolean showingSearch) {
    }

    public void onTransitionProgress(Launcher launcher, float progress) {
    }

    public void onStateChangeStarted(Launcher launcher, boolean showing, boolean showingSearch) {
    }

    public void onStateTransitionEnd(Launcher launcher, boolean showing, boolean showingSearch) {
    }

    public boolean isOverlayEnabled() {
        return false;
    }

    public boolean isSwipeEnabled() {
        return true;
    }

    public boolean isHapticEnabled() {
        return true;
    }
}
