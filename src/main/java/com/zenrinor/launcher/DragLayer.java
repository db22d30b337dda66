package com.zenrinor.launcher;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The root of the launcher's views, above the wallpaper. While a drag runs (a long press on an
 * icon), the drag controller gets the gesture.
 */
public class DragLayer extends InsettableFrameLayout {

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return ((Launcher) getContext()).getDragController().onTouchEvent(ev)
                || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return ((Launcher) getContext()).getDragController().onTouchEvent(ev);
    }

    /** Where the descendant's bounds lie in this layer's coordinates. */
    public void getDescendantRectRelativeToSelf(View descendant, Rect r) {
        int[] self = new int[2];
        int[] child = new int[2];
        getLocationInWindow(self);
        descendant.getLocationInWindow(child);
        r.set(child[0] - self[0], child[1] - self[1],
                child[0] - self[0] + descendant.getWidth(), child[1] - self[1] + descendant.getHeight());
    }
}
