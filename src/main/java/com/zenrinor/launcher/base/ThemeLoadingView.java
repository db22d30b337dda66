package com.zenrinor.launcher.base;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.zenrinor.launcher.InsettableFrameLayout;
import com.zenrinor.launcher.R;

/**
 * Full-screen wrapper around the theme_loading surface view: show starts the spinner and reveals
 * this frame, and hide hides the frame and stops the spinner.
 */
public class ThemeLoadingView extends InsettableFrameLayout {
    private ThemeLoadingSurfaceView surfaceView;

    public ThemeLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemeLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void show() {
        surfaceView.startLoading();
        setVisibility(VISIBLE);
    }

    public void hide() {
        Log.d("ThemeLoadingView", "hide: ");
        setVisibility(GONE);
        surfaceView.stopLoading();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        surfaceView = (ThemeLoadingSurfaceView) findViewById(R.id.theme_loading);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Consumes every touch that reaches this view, so nothing below it reacts while the
        // loading overlay is up.
        return true;
    }
}
