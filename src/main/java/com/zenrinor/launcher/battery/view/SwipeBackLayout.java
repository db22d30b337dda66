/*
 * Drags the first child sideways by setting its translationX. onInterceptTouchEvent watches the
 * down and the moves and takes the gesture once the finger has moved far enough sideways outside
 * the range view. onTouchEvent then moves the child through drag() and, on up or cancel, release()
 * either slides it out and finishes the activity or slides it back. Both touch methods share the
 * gesture state (down point, inRange, dragging, leftReported and the velocity tracker), so the
 * intercept pass must see the down before the drag starts. With pull-to-back off, or with no
 * child, every touch passes through.
 */
package com.zenrinor.launcher.battery.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds the screen's content and lets the user drag it away sideways: with the LEFT edge the
 * content follows the finger to the right, and released past a third of the width (or flung) it
 * slides out and the activity finishes. Touches that start on the range view stay with it.
 */
public class SwipeBackLayout extends FrameLayout {

    public enum SwipeDirection {
        LEFT
    }

    public interface SwipeBackListener {
        void onSwipeProgress(float progress, float x);
    }

    /** Callbacks of one gesture: a drag to the right starts or completes, or a drag to the left. */
    public interface SwipeBackListener2 {
        void onSwipeRightStart();

        void onSwipeRightFinish();

        /** The finger moved to the left (the content stays). */
        void createRootLayout();
    }

    private static final long SLIDE_MILLIS = 200;

    private final int touchSlop;
    private final int minFlingVelocity;
    private SwipeBackListener swipeBackListener;
    private SwipeBackListener2 swipeListener2;
    private boolean enablePullToBack;
    private SwipeDirection dragEdge = SwipeDirection.LEFT;
    private View rangeView;

    private float downX;
    private float downY;
    private boolean inRange;
    private boolean dragging;
    private boolean leftReported;
    private VelocityTracker velocityTracker;

    public SwipeBackLayout(Context context) {
        super(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        // Only a quick flick counts as a fling: the system minimum is multiplied by eight, so a
        // minimum of 50 px/s gives a threshold of 400 px/s.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 8;
    }

    public void setOnSwipeBackListener(SwipeBackListener listener) {
        swipeBackListener = listener;
    }

    public void setOnSwipeBackToRightListener(SwipeBackListener2 listener) {
        swipeListener2 = listener;
    }

    public void setEnablePullToBack(boolean enable) {
        enablePullToBack = enable;
    }

    public void setDragEdge(SwipeDirection direction) {
        dragEdge = direction;
    }

    public void setRangeView(View view) {
        rangeView = view;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    /**
     * Screen (raw) coordinates are checked against the view's visible rectangle on screen. A range
     * view that is unset or not shown never claims a touch.
     */
    private boolean isInRangeView(MotionEvent event) {
        if (rangeView == null || !rangeView.isShown()) {
            return false;
        }
        Rect rect = new Rect();
        rangeView.getGlobalVisibleRect(rect);
        return rect.contains((int) event.getRawX(), (int) event.getRawY());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!enablePullToBack || content() == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            // Each down starts a new gesture, so the state of the last gesture is cleared here.
            // Returning false lets the child still receive the down.
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                inRange = isInRangeView(event);
                dragging = false;
                leftReported = false;
                trackVelocity(event);
                break;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(event);
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                // The gesture is taken only when the move is past the slop and mostly sideways.
                // With a slop of 16, dx 30 and dy 10 take it, while dx 30 and dy 40 leave it with
                // the child. A move to the left also takes it, and drag() then holds the content
                // at 0.
                if (!inRange && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        // Once this returns true, later events of the gesture go to onTouchEvent and the child
        // gets a cancel.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View content = content();
        if (!enablePullToBack || content == null) {
            return false;
        }
        // dx is worked out before the switch. On a down it uses the old downX, but no down case
        // reads it.
        trackVelocity(event);
        float dx = event.getX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                inRange = isInRangeView(event);
                // This case runs only when no child took the down. Claiming the down outside the
                // range view keeps the rest of the gesture here, while returning false inside it
                // lets the whole gesture go.
                return !inRange;
            case MotionEvent.ACTION_MOVE:
                // In this path only the horizontal slop is tested. The dy comparison made by the
                // intercept pass does not apply.
                if (!dragging && Math.abs(dx) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    drag(content, dx, event.getX());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // Only an up can slide the content out. A cancel passes false, so the content
                    // always slides back.
                    release(content, event.getActionMasked() == MotionEvent.ACTION_UP);
                }
                dragging = false;
                // The tracker is given back at the end of each gesture, and trackVelocity obtains
                // a new one on the next event.
                recycleVelocity();
                return true;
            default:
                return true;
        }
    }

    private void drag(View content, float dx, float x) {
        // A drag to the left holds the content at 0. leftReported makes createRootLayout fire once
        // per gesture.
        if (dx < 0) {
            if (!leftReported && swipeListener2 != null) {
                leftReported = true;
                swipeListener2.createRootLayout();
            }
            dx = 0;
        } else if (content.getTranslationX() == 0 && dx > 0 && swipeListener2 != null) {
            swipeListener2.onSwipeRightStart();
        }
        // The translation is capped at the width, so the reported progress stays between 0 and 1.
        // With a width of 1080 and dx 540, the progress is 0.5. A zero width reports 0 and avoids
        // a division by zero.
        content.setTranslationX(Math.min(dx, getWidth()));
        if (swipeBackListener != null) {
            swipeBackListener.onSwipeProgress(getWidth() == 0 ? 0 : content.getTranslationX() / getWidth(), x);
        }
    }

    private void release(View content, boolean up) {
        float velocity = 0;
        if (velocityTracker != null) {
            velocityTracker.computeCurrentVelocity(1000);
            velocity = velocityTracker.getXVelocity();
        }
        // With a width of 1080 the cut-off is 360, so a translation of 400 slides out. A
        // translation of 200 slides out only when the flick to the right is faster than the
        // threshold. The velocity is in px/s because it is computed over 1000 ms.
        boolean out = up && (content.getTranslationX() > getWidth() / 3f
                || (content.getTranslationX() > 0 && velocity > minFlingVelocity));
        if (out) {
            // The listener is told, and the activity is finished, only after the content has slid
            // a full width off screen.
            content.animate().translationX(getWidth()).setDuration(SLIDE_MILLIS).withEndAction(new Runnable() {
                @Override
                public void run() {
                    if (swipeListener2 != null) {
                        swipeListener2.onSwipeRightFinish();
                    }
                    if (getContext() instanceof Activity) {
                        ((Activity) getContext()).finish();
                    }
                }
            }).start();
        } else {
            content.animate().translationX(0).setDuration(SLIDE_MILLIS).start();
        }
    }

    private void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    private void recycleVelocity() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
