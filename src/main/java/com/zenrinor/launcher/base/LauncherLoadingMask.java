/*
 * Touch-blocking overlay: onTouchEvent consumes every touch that reaches it, so views behind it
 * get none while it is visible, and hide removes it with GONE.
 */
package com.zenrinor.launcher.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zenrinor.launcher.InsettableFrameLayout;

public class LauncherLoadingMask extends InsettableFrameLayout {

    public LauncherLoadingMask(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        //consume the touch event
        return true;
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
}
