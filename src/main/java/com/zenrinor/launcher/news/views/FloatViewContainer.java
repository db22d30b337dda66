/*
 * Turns touches on this layout into drag and fling callbacks for a DragCallback.
 * onInterceptTouchEvent treats every down as the start of a drag and returns true, so the gesture
 * is handled by onTouchEvent. onTouchEvent feeds a VelocityTracker, reports offsets from the down
 * point on each move, and on release chooses between onDragEnd and onFling. Landscape orientation
 * blocks the start, move and release callbacks and makes the view transparent; portrait restores
 * both.
 */
package com.zenrinor.launcher.news.views;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.zenrinor.launcher.InsettableFrameLayout;

public class FloatViewContainer extends InsettableFrameLayout {

    private float touchDownX;
    private float touchDownY;
    /**
     * Set on every down and cleared on up or cancel; both touch methods return it.
     */
    private boolean isDragging = false;
    private DragCallback dragCallback;
    private int touchSlop;
    private float lastTouchX;
    private float lastTouchY;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private VelocityTracker velocityTracker;
    /**
     * Changed only by orientation; cancel still reports onDragEnd while it is false.
     */
    private boolean dragEnabled = true;

    public FloatViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchConfig(context);
    }

    public FloatViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchConfig(context);
    }


    /**
     * Recycling returns the tracker to the system pool; trackVelocity obtains a fresh one on the
     * next event.
     */
    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void initTouchConfig(Context context) {
        final ViewConfiguration conf = ViewConfiguration.get(context);
        touchSlop = conf.getScaledTouchSlop();

        minFlingVelocity = conf.getScaledMinimumFlingVelocity();
        maxFlingVelocity = conf.getScaledMaximumFlingVelocity();
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private int getScreenWidth() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics.widthPixels;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dragEnabled = false;
            setAlpha(0);
        }else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            dragEnabled = true;
            setAlpha(1f);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        float x;
        float y;

        // Only down and move are handled. After a down this returns true, which routes the rest of
        // the gesture to onTouchEvent instead of the children.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                x = ev.getX();
                y = ev.getY();
                lastTouchX = x;
                touchDownX = x;
                lastTouchY = y;
                touchDownY = y;
                isDragging = true;
                if (dragCallback != null && dragEnabled) {
                    dragCallback.onDragStart();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                x = ev.getX();
                y = ev.getY();
                lastTouchX = x;
                lastTouchY = y;
                break;
        }
        return isDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();

        // Every event, up included, is added before use, so the velocity at release includes the
        // final movement.
        trackVelocity(ev);

        final float x = ev.getX();
        final float y = ev.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = x;
                touchDownX = x;
                lastTouchY = y;
                touchDownY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = ev.getX();
                float moveY = ev.getY();
                if (isDragging && dragCallback != null && dragEnabled) {
                    // Offsets are measured from the down point, not from the previous move.
                    dragCallback.onDragMove(moveX - touchDownX, moveY - touchDownY);
                }
                lastTouchX = moveX;
                lastTouchY = moveY;
                break;


            case MotionEvent.ACTION_CANCEL:
                // Coordinates are zeroed before onDragEnd runs, so it receives x itself as deltaX
                // and 0 as deltaY.
                lastTouchX = 0;
                touchDownX = 0;
                lastTouchY = 0;
                touchDownY = 0;
                if (dragCallback != null) {
                    dragCallback.onDragEnd(x - touchDownX, 0);
                }
                releaseVelocityTracker();
                isDragging = false;
                break;
            case MotionEvent.ACTION_UP:
                int deltaX = (int) (x - touchDownX);

                if (isDragging && dragEnabled) {
                    if (dragCallback != null) {
                        int screenWidth = getScreenWidth();
                        // A drag past half the screen width ends as a plain drag end, e.g. more
                        // than 540px on a 1080px-wide screen. The vertical delta here is measured
                        // from the last move, not from the down point.
                        if (x - touchDownX > screenWidth / 2) {
                            dragCallback.onDragEnd(x - touchDownX, y - lastTouchY);
                            isDragging = false;
                            touchDownX = 0;
                            lastTouchX = 0;
                            touchDownY = 0;
                            lastTouchY = 0;
                            releaseVelocityTracker();
                            break;
                        }
                        VelocityTracker velocityTracker = this.velocityTracker;
                        // Velocity in pixels per second, capped at the system maximum.
                        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                        final int velocityX = (int) velocityTracker.getXVelocity();
                        // Speed can make up for distance: deltaX 300 plus velocityX 900 gives
                        // 1200, past a 1080px width, so onFling fires. velocityX must exceed the
                        // minimum fling speed, so only rightward flings count.
                        if (velocityX > minFlingVelocity && deltaX + velocityX > screenWidth) {
                            if (dragCallback != null) {
                                dragCallback.onFling((int) (x - touchDownX));
                            }
                        } else {
                            dragCallback.onDragEnd(x - touchDownX, y - lastTouchY);
                        }
                    }
                    isDragging = false;
                }
                touchDownX = 0;
                lastTouchX = 0;
                touchDownY = 0;
                lastTouchY = 0;
                releaseVelocityTracker();
                break;
        }
        return isDragging;
    }

    public void setDragCallback(DragCallback callback) {
        this.dragCallback = callback;
    }


    /**
     * This container ignores the return values of all four methods.
     */
    public interface DragCallback {
        boolean onDragMove(float moveX, float moveY);

        boolean onFling(int deltaX);


        boolean onDragStart();

        boolean onDragEnd(float deltaX, float deltaY);
    }
}
