package com.zenrinor.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * The drag a long press on an icon starts: a picture of the icon follows the finger, and when the
 * finger lifts the workspace drops the item there. Moving the finger past the touch slop clears
 * the context-menu flag, so a press that moved shows no menu. The DragLayer hands it the touches.
 */
public class DragController2 {

    public interface DragListener {
        void onDragStart(DragSource2 source, Object info, int dragAction);

        void onDragEnd();
    }

    private final Launcher mLauncher;
    private final ArrayList<DragListener> mListeners = new ArrayList<>();
    private final int mTouchSlop;
    private boolean mDragging;
    private boolean mContextMenuEnabled;
    private float mDownX;
    private float mDownY;
    private DragController.DragObject mDragObject;
    private DragSource2 mDragSource;
    private ImageView mDragImage;

    public DragController2(Context context) {
        mLauncher = (Launcher) context;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addDragListener(DragListener listener) {
        mListeners.add(listener);
    }

    /**
     * Starts a drag of the item shown by the workspace's drag view; the finger is still down where
     * the last touch went down.
     */
    public void startDrag(DragSource2 source, Object info, int dragAction) {
        mDragging = true;
        mDragSource = source;
        mDragObject = new DragController.DragObject();
        mDragObject.dragInfo = info;
        View view = mLauncher.getWorkspace().getDragView();
        Rect r = new Rect();
        mLauncher.getDragLayer().getDescendantRectRelativeToSelf(view, r);
        Bitmap picture = Bitmap.createBitmap(Math.max(1, r.width()), Math.max(1, r.height()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        mDragImage = new ImageView(mLauncher);
        mDragImage.setImageBitmap(picture);
        mDragImage.setX(r.left);
        mDragImage.setY(r.top);
        mLauncher.getDragLayer().addView(mDragImage, new FrameLayout.LayoutParams(r.width(), r.height()));
        view.setVisibility(View.INVISIBLE);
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
                if (mDragging) {
                    mDragImage.setTranslationX(ev.getX() - mDownX);
                    mDragImage.setTranslationY(ev.getY() - mDownY);
                    if (Math.hypot(ev.getX() - mDownX, ev.getY() - mDownY) > mTouchSlop) {
                        mContextMenuEnabled = false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    mLauncher.getDragLayer().removeView(mDragImage);
                    mLauncher.getWorkspace().getDragView().setVisibility(View.VISIBLE);
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        mLauncher.getWorkspace().onDrop(mDragObject, (int) ev.getX(), (int) ev.getY(),
                                mDragSource);
                    }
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
