/*
 * A FrameLayout that claims every touch event reaching it.
 */
package com.zenrinor.launcher.leftscreen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class CustomFrameLayout extends FrameLayout {
    public CustomFrameLayout(Context context) {
        super(context);
    }

    public CustomFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returning true consumes each touch that its children leave unhandled. The event then never
     * reaches the parent's onTouchEvent or views behind this layout.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }
}
