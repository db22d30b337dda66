package com.zenrinor.launcher;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.util.ArrayList;

/**
 * The drag a long press on an icon starts. The icon stays where it is: the drag only tells the
 * listeners that it started and that the finger lifted. Moving the finger past the touch slop
 * clears the context-menu flag, so a press that moved shows no menu. The DragLayer hands it the
 * touches.
 */
public class DragController2 {

    public interface DragListener {
        void onDragStart(DragSource2 source, Object info, int dragAction);

        void onDragEnd();
    }

    private final ArrayList<DragListener> mListeners = new ArrayList<>();
    private final int mTouchSlop;
    private boolean mDragging;
    private boolean mContextMenuEnabled;
    private float mDownX;
    private float mDownY;

    public DragController2(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addDragListener(DragListener listener) {
        mListeners.add(listener);
    }

    /** Starts a drag of the item; the finger is still down where the last touch went down. */
    public void startDrag(DragSource2 source, Object info, int dragAction) {
        mDragging = true;
        for (DragListener listener : mListeners) {
            listener.onDragStart(source, info, dragAction);
        }
    }

    /** Follows the gesture; true while a drag owns it (the views under the finger get no more). */
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragging && Math.hypot(ev.getX() - mDownX, ev.getY() - mDownY) > mTouchSlop) {
                    mContextMenuEnabled = false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    for (DragListener listener : mListeners) {
                        listener.onDragEnd();
                    }
                    return true;
                }
                break;
        }
        return mDragging;
    }

    public boolean isDragging() {
        return mDragging;
    }

    public boolean isContextMenuEnabled() {
        return mContextMenuEnabled;
    }

    public void setContextMenuEnabled(boolean enabled) {
        mContextMenuEnabled = enabled;
    }
}
