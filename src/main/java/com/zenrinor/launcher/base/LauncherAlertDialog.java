package com.zenrinor.launcher.base;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A layer over the launcher that shows a result view (a theme or wallpaper switch) until it is
 * dismissed. While it holds a view, a touch goes first to the listener, which may take it. A touch
 * inside the handler view then goes to the view's buttons; one outside it dismisses the view and
 * goes on to the launcher. With no view the layer lets every touch through.
 */
public class LauncherAlertDialog extends FrameLayout {

    public interface TouchClickListener {
        /** True when the listener took the touch. */
        boolean handleTouchEvent(MotionEvent ev);

        void dismissView();
    }

    private TouchClickListener mTouchClickListener;
    private int mHandlerResId;
    private boolean mTouchTaken;

    public LauncherAlertDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The layer holds one result view: a new one replaces the one shown. */
    public void addContentView(View content) {
        removeAllViews();
        addView(content);
    }

    public void removeContentView(View content) {
        removeView(content);
    }

    /** The id of the view in the content whose area keeps a touch in the dialog. */
    public void setHandlerResId(int handlerResId) {
        mHandlerResId = handlerResId;
    }

    public void setTouchClickListener(TouchClickListener listener) {
        mTouchClickListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getChildCount() == 0 || mTouchClickListener == null) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mTouchTaken = mTouchClickListener.handleTouchEvent(ev);
            if (!mTouchTaken && !isInHandler(ev)) {
                mTouchClickListener.dismissView();
                return false;
            }
        }
        return mTouchTaken || super.dispatchTouchEvent(ev);
    }

    private boolean isInHandler(MotionEvent ev) {
        View handler = findViewById(mHandlerResId);
        Rect r = new Rect();
        return handler != null && handler.getGlobalVisibleRect(r)
                && r.contains((int) ev.getRawX(), (int) ev.getRawY());
    }
}
