/*
 * Lets the user reorder rows by dragging a handle and remove rows by tapping a button. A down
 * event on a drag handle is intercepted, and later moves shift only that row's view by the
 * finger's travel. The view itself reorders and removes nothing; the listeners must change the
 * data.
 */
package com.zenrinor.launcher.weather.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.zenrinor.launcher.R;

/**
 * A ListView whose rows are reordered by dragging their drag handle (R.id.drag_handle) and removed
 * by a tap on their remove button (R.id.click_remove). While a row is dragged it follows the
 * finger; on release the DropListener hears (from, to), where "to" is the row under the finger.
 */
public class DragSortListView extends ListView {
    private DropListener mDropListener;
    private RemoveListener mRemoveListener;
    private int mDragPosition = INVALID_POSITION;
    private View mDragView;
    private float mDownY;

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener listener) {
        mDropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        mRemoveListener = listener;
    }

    /** Whether (x, y) of this list lies on the row's view with the id. */
    private boolean hits(View row, int id, int x, int y) {
        // Turns the view's hit rectangle, which is relative to its parent, into list coordinates
        // by adding each ancestor's offset up to the row and then the row's own offset.
        View view = row.findViewById(id);
        if (view == null || view.getVisibility() != VISIBLE) {
            return false;
        }
        Rect rect = new Rect();
        view.getHitRect(rect);
        for (View parent = (View) view.getParent(); parent != row; parent = (View) parent.getParent()) {
            rect.offset(parent.getLeft(), parent.getTop());
        }
        rect.offset(row.getLeft(), row.getTop());
        return rect.contains(x, y);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Only a down on the drag handle starts a drag. Returning true takes the rest of the
            // gesture away from the rows, so later events arrive in onTouchEvent.
            int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            // pointToPosition gives an adapter position, while getChildAt counts visible children.
            // For example, position 12 with row 10 first on screen is child 2.
            View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
            if (row != null && hits(row, R.id.drag_handle, (int) ev.getX(), (int) ev.getY())) {
                mDragPosition = position;
                mDragView = row;
                mDownY = ev.getY();
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragView == null) {
            if (ev.getActionMasked() == MotionEvent.ACTION_UP && mRemoveListener != null) {
                int position = pointToPosition((int) ev.getX(), (int) ev.getY());
                View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                if (row != null && hits(row, R.id.click_remove, (int) ev.getX(), (int) ev.getY())) {
                    // A synthetic cancel replaces the up that ListView would see, so its own tap
                    // handling ends without also clicking the row.
                    super.onTouchEvent(MotionEvent.obtain(ev.getDownTime(), ev.getEventTime(),
                            MotionEvent.ACTION_CANCEL, ev.getX(), ev.getY(), 0));
                    mRemoveListener.remove(position);
                    return true;
                }
            }
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Moves only the picked row's view by the distance from the down point; the other
                // rows stay where they are.
                mDragView.setTranslationY(ev.getY() - mDownY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragView.setTranslationY(0);
                int to = pointToPosition((int) ev.getX(), (int) ev.getY());
                if (to == INVALID_POSITION) {
                    // A release above the list maps to the first visible row. Anywhere else off a
                    // row, such as below the rows or in a gap, maps to the last visible row.
                    to = ev.getY() < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
                }
                int from = mDragPosition;
                // Drag state is cleared for both up and cancel; only an up reports the move, and a
                // cancel just puts the row back.
                mDragView = null;
                mDragPosition = INVALID_POSITION;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && mDropListener != null) {
                    mDropListener.drop(from, to);
                }
                return true;
            default:
                return true;
        }
    }

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }
}
