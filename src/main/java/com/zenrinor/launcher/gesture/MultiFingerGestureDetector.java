/*
 * Turns raw touch events into one-finger swipes, two-finger swipes, pinches, double taps and
 * flings, and reports them to a MultiFingerGestureListener. Callers feed each event to
 * onTouchEvent, which handles the down, added fingers and the first move that leaves the touch
 * slop. The same event then goes to onScrollTouchEvent, which forwards later moves as scrolls and
 * closes the gesture on up or cancel. Both methods share the focus point, the saved down event,
 * the gesture flags and one VelocityTracker, so onTouchEvent must see each event first: the up in
 * onScrollTouchEvent recycles the tracker and clears the double-tap flag that the fling check
 * reads. A Handler holds two timers, one limiting how late a move can start a gesture and one
 * keeping a tap pending for double-tap matching.
 */
package com.zenrinor.launcher.gesture;

import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class MultiFingerGestureDetector {

    private static final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
    private static final int tapTimeout = ViewConfiguration.getTapTimeout();

    /**
     * Receives every recognized gesture; set once in the constructor and never null.
     */
    private MultiFingerGestureListener listener;
    /**
     * Copy of the last ACTION_UP, compared with the next ACTION_DOWN to decide a double tap;
     * replaced and recycled on each up.
     */
    private MotionEvent previousUpEvent;
    /**
     * True from a down until a move is handled as a gesture; while false, no further gesture can
     * start in this touch.
     */
    private boolean swipeCandidate;
    private boolean isDoubleTap;
    /**
     * Focus point last reported to onScroll, or set on a down, so each onScroll gets only the step
     * since the previous one.
     */
    private float lastY;
    private float lastX;
    /**
     * Focus point when the current set of fingers went down; swipe deltas and the total passed to
     * onScrollEnd are measured from it, and it is reset whenever a finger is added or lifted.
     */
    private float downX;
    private float downY;
    /**
     * Copy of the event that began the gesture, passed to listener callbacks as their first event;
     * two-finger detection compares pointer positions against it.
     */
    private MotionEvent downEvent;
    private VelocityTracker velocityTracker;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private int touchSlop;
    /**
     * Set once a move is handled as a gesture; from then on onScrollTouchEvent reports moves as
     * scrolls until the up ends it.
     */
    private boolean isGestureStarted;
    private int doubleTapSlopSquare;
    private int doubleTapSlop;
    /**
     * Squared so distance checks need no square root, e.g. a slop of 8 px gives 64.
     */
    private int touchSlopSquare;
    /**
     * True between a first-finger down and a second finger arriving; selects one-finger swipe
     * detection.
     */
    private boolean isSingleFingerTracking;
    /**
     * True once exactly two fingers are down; selects two-finger detection until the up clears it.
     */
    private boolean isMultiTouch;

    // Message 1 ends the window in which a move may start a gesture; message 2 marks a pending double tap.
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    longPressTriggered = true;
                    break;
                case 2:
                    break;
                default:
                    throw new RuntimeException("Unknown message " + msg);
            }
        }
    };
    /**
     * Set by message 1; while true, moves no longer start a gesture. Cleared on each down and when
     * a second finger arrives.
     */
    private boolean longPressTriggered;

    /**
     * Throws on a null listener. With a context, slops and fling limits are density-scaled pixels
     * from ViewConfiguration; without one, the static unscaled defaults are read. The squared
     * slops are computed last, from whichever values were set.
     */
    public MultiFingerGestureDetector(Context context, MultiFingerGestureListener listener) {
        if (listener == null) {
            throw new NullPointerException("Param listener shouldn't null");
        }
        this.listener = listener;
        if (context == null) {
            touchSlopSquare = touchSlop = ViewConfiguration.getTouchSlop();
            doubleTapSlopSquare = touchSlopSquare;
            minFlingVelocity = ViewConfiguration.getMinimumFlingVelocity();
            maxFlingVelocity = ViewConfiguration.getMaximumFlingVelocity();
        } else {
            final ViewConfiguration vc = ViewConfiguration.get(context);
            touchSlop = vc.getScaledTouchSlop();
            doubleTapSlop = vc.getScaledDoubleTapSlop();
            minFlingVelocity = vc.getScaledMinimumFlingVelocity();
            maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        }
        touchSlopSquare = touchSlop * touchSlop;
        doubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
    }

    /**
     * The boolean results of the swipe, two-finger swipe and pinch callbacks decide whether a move
     * starts a gesture: true opens a scroll session bracketed by onScrollBegin and onScrollEnd.
     * Results of onDoubleTap and onFling are returned from onTouchEvent. onTouchEnd runs at every
     * ACTION_UP passed to onScrollTouchEvent.
     */
    public interface MultiFingerGestureListener {

        boolean onSwipeUp();

        boolean onFling(MotionEvent firstEvent, MotionEvent endEvent, float velocityX, float velocityY);

        void onScroll(MotionEvent firstEvent, MotionEvent lastEvent, float moveX, float moveY);

        boolean onSwipeDown();

        void onScrollBegin(MotionEvent firstEvent, MotionEvent lastEvent, float moveX, float moveY);

        boolean onPinchIn();

        void onScrollEnd(MotionEvent firstEvent, MotionEvent lastEvent, float moveX, float moveY);

        boolean onPinchOut();

        boolean onTwoFingerSwipeUp();

        boolean onTwoFingerSwipeDown();

        boolean onDoubleTap();

        boolean onTouchEnd();
    }


    /**
     * Full reset used on ACTION_CANCEL: drops the pending double tap, recycles the tracker and
     * clears the gesture flags. The saved down and up events are kept, and message 1 is not
     * removed.
     */
    private void resetState() {
        handler.removeMessages(2);
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        isDoubleTap = false;
        swipeCandidate = false;
        isGestureStarted = false;
        isSingleFingerTracking = false;
        isMultiTouch = false;
    }

    /**
     * One-finger swipe test against the down focus: a mostly vertical move beyond touchSlop picks
     * the direction, and the listener's result is returned. Example with touchSlop 8: down at y
     * 100, now y 130, with x moved by 10, gives deltaY 30 > 8 and 10 < 30, so onSwipeDown runs.
     * Mostly horizontal moves return false.
     */
    private boolean dispatchSwipe(float x, float y) {
        float deltaY;
        float deltaX;
        deltaX = x - downX;
        deltaY = y - downY;
        if (deltaY > touchSlop && Math.abs(deltaX) < deltaY) {
            return listener.onSwipeDown();
        } else if (deltaY < -touchSlop && Math.abs(deltaX) < Math.abs(deltaY)) {
            return listener.onSwipeUp();
        }
        return false;
    }

    /**
     * Classifies two fingers against the saved down event, only when both events hold exactly two
     * pointers with the same ids in the same order. Both fingers moving mostly vertically past the
     * slop give a two-finger swipe. Fingers moving the same way on both axes give nothing.
     * Otherwise the bounding boxes decide between pinch in and pinch out.
     */
    private boolean dispatchTwoFingerGesture(MotionEvent firstEvent, MotionEvent currentEvent) {
        int firstCount = firstEvent.getPointerCount();
        int secondCount = currentEvent.getPointerCount();
        if (firstCount == 2 && secondCount == 2) {
            int id0 = firstEvent.getPointerId(0);
            int id1 = firstEvent.getPointerId(1);
            int idt0 = currentEvent.getPointerId(0);
            int idt1 = currentEvent.getPointerId(1);
            if (id0 == idt0 && id1 == idt1) {
                float dx0 = currentEvent.getX(0) - firstEvent.getX(0);
                float dy0 = currentEvent.getY(0) - firstEvent.getY(0);
                float dx1 = currentEvent.getX(1) - firstEvent.getX(1);
                float dy1 = currentEvent.getY(1) - firstEvent.getY(1);
                if (dy0 > touchSlop && dy1 > touchSlop && dy0 > Math.abs(dx0) && dy1 > Math.abs(dx1)) {
                    return listener.onTwoFingerSwipeDown();
                } else if (dy0 < -touchSlop && dy1 < -touchSlop && Math.abs(dy0) > Math.abs(dx0) && Math.abs(dy1) > Math.abs(dx1)) {
                    return listener.onTwoFingerSwipeUp();
                }
                // Same sign on both axes means the fingers travel together, which is neither a
                // pinch nor one of the vertical swipes caught above.
                if (dx0 * dx1 >= 0 && dy0 * dy1 >= 0) {
                    return false;
                }
                if (isPinchIn(firstEvent, currentEvent)) {
                    return listener.onPinchIn();
                } else if (isPinchOut(firstEvent, currentEvent)) {
                    return listener.onPinchOut();
                }

            }
        }
        return false;
    }

    /**
     * True once either of the first two fingers is more than touchSlop away from where it was in
     * firstEvent.
     */
    private boolean hasFingerLeftSlop(MotionEvent firstEvent, MotionEvent currentEvent) {
        for (int i = 0; i < 2 && i < firstEvent.getPointerCount() && i < currentEvent.getPointerCount(); i++) {
            if (Math.abs(currentEvent.getX(i) - firstEvent.getX(i)) > touchSlop
                    || Math.abs(currentEvent.getY(i) - firstEvent.getY(i)) > touchSlop) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches a new down to the previous tap: the gap from the last up to this down must be at
     * most doubleTapTimeout, and the two downs must lie closer than doubleTapSlop. Example with
     * doubleTapSlop 100: dx 30 and dy 40 give 2500 < 10000, so it matches. Coordinates are
     * truncated to int before subtracting.
     */
    private boolean isDoubleTapEvent(MotionEvent downEvent, MotionEvent previousEvent, MotionEvent currentEvent) {
        final long deltaTime = currentEvent.getEventTime() - previousEvent.getEventTime();
        if (deltaTime > doubleTapTimeout) {
            return false;
        }
        int deltaX = (int) downEvent.getX() - (int) currentEvent.getX();
        int deltaY = (int) downEvent.getY() - (int) currentEvent.getY();
        return (deltaX * deltaX + deltaY * deltaY < doubleTapSlopSquare);
    }

    /**
     * Cancels the pending double tap and reopens the move window; a message 1 that is still queued
     * can set longPressTriggered again.
     */
    private void resetTapState() {
        handler.removeMessages(2);
        longPressTriggered = false;
        isDoubleTap = false;
    }

    /**
     * Pinch in when the box spanned by the two current fingers lies inside the starting box
     * widened by touchSlop. Example with slop 8: starting fingers at (100,100) and (300,300) give
     * (92,92)-(308,308); current fingers at (150,150) and (250,250) fit inside, so the result is
     * true.
     */
    private boolean isPinchIn(MotionEvent firstEvent, MotionEvent currentEvent) {
        RectF outerBounds = new RectF(
                Math.min(firstEvent.getX(0), firstEvent.getX(1)) - touchSlop,
                Math.min(firstEvent.getY(0), firstEvent.getY(1)) - touchSlop,
                Math.max(firstEvent.getX(0), firstEvent.getX(1)) + touchSlop,
                Math.max(firstEvent.getY(0), firstEvent.getY(1)) + touchSlop);
        RectF innerBounds = new RectF(
                Math.min(currentEvent.getX(0), currentEvent.getX(1)),
                Math.min(currentEvent.getY(0), currentEvent.getY(1)),
                Math.max(currentEvent.getX(0), currentEvent.getX(1)),
                Math.max(currentEvent.getY(0), currentEvent.getY(1)));
        if (outerBounds.contains(innerBounds)) {
            return true;
        }
        return false;
    }

    /**
     * Mirror of isPinchIn: the starting box must fit inside the current box widened by touchSlop,
     * so the fingers have spread apart. Checked only after isPinchIn fails.
     */
    private boolean isPinchOut(MotionEvent firstEvent, MotionEvent currentEvent) {
        RectF outerBounds = new RectF(
                Math.min(currentEvent.getX(0), currentEvent.getX(1)) - touchSlop,
                Math.min(currentEvent.getY(0), currentEvent.getY(1)) - touchSlop,
                Math.max(currentEvent.getX(0), currentEvent.getX(1)) + touchSlop,
                Math.max(currentEvent.getY(0), currentEvent.getY(1)) + touchSlop);
        RectF innerBounds = new RectF(
                Math.min(firstEvent.getX(0), firstEvent.getX(1)),
                Math.min(firstEvent.getY(0), firstEvent.getY(1)),
                Math.max(firstEvent.getX(0), firstEvent.getX(1)),
                Math.max(firstEvent.getY(0), firstEvent.getY(1)));
        if (outerBounds.contains(innerBounds)) {
            return true;
        }
        return false;
    }

    /**
     * Detection pass: records movement, computes the focus, and handles the down, added fingers,
     * the first gesture move and the fling at up. Returns true when a listener callback it invoked
     * reported the event as handled.
     */
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        final int action = event.getAction();

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        // On ACTION_POINTER_UP the lifting finger is left out of the focus, so the focus moves to
        // the remaining fingers. Example: fingers at (100,200) and (300,400) give focus (200,300);
        // if the second lifts, the focus is (100,200).
        final boolean pointerUp = (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP;
        final int skipIndex = pointerUp ? event.getActionIndex() : -1;

        float sumX = 0, sumY = 0;
        final int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            if (skipIndex == i) continue;
            sumX += event.getX(i);
            sumY += event.getY(i);
        }
        final int div = pointerUp ? count - 1 : count;
        final float focusX = sumX / div;
        final float focusY = sumY / div;

        int act = action & MotionEvent.ACTION_MASK;

        switch (act) {
            // A new finger resets the focus baseline so the jump in focus is not read as a move.
            // downEvent is replaced only when one was already saved, so two-finger checks compare
            // against the moment the second finger landed.
            case MotionEvent.ACTION_POINTER_DOWN:
                lastY = downY = focusY;
                lastX = downX = focusX;
                if (event.getPointerCount() == 2) {
                    isMultiTouch = true;
                    if (downEvent != null) {
                        downEvent.recycle();
                        downEvent = MotionEvent.obtain(event);
                    }
                }
                isSingleFingerTracking = false;
                resetTapState();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                lastY = downY = focusY;
                lastX = downX = focusX;

                // Velocities are in pixels per second, capped at maxFlingVelocity. If the lifted
                // finger moved against any remaining one (negative dot product), the history is
                // cleared so the opposing motion of a pinch release does not feed the fling check
                // at up.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                final int upIndex = event.getActionIndex();
                final int id1 = event.getPointerId(upIndex);
                final float x1 = velocityTracker.getXVelocity(id1);
                final float y1 = velocityTracker.getYVelocity(id1);
                for (int i = 0; i < count; i++) {
                    if (i == upIndex) continue;

                    final int id2 = event.getPointerId(i);
                    final float x = x1 * velocityTracker.getXVelocity(id2);
                    final float y = y1 * velocityTracker.getYVelocity(id2);
                    final float dot = x + y;
                    if (dot < 0) {
                        velocityTracker.clear();
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // A queued message 2 means the previous tap is recent enough. isDoubleTapEvent
                // runs before downEvent is replaced because it compares against the previous down.
                boolean hasDoubleTapMessage = handler.hasMessages(2);
                if (hasDoubleTapMessage) {
                    handler.removeMessages(2);
                }
                if (downEvent == null || previousUpEvent == null || !hasDoubleTapMessage
                        || !isDoubleTapEvent(downEvent, previousUpEvent, event)) {
                    handler.sendEmptyMessageDelayed(2, doubleTapTimeout); //check double tap
                } else {
                    isDoubleTap = true;
                    handled |= listener.onDoubleTap();
                }
                lastY = downY = focusY;
                lastX = downX = focusX;
                isSingleFingerTracking = true;
                swipeCandidate = true;
                longPressTriggered = false;
                if (downEvent != null) {
                    downEvent.recycle();
                }
                downEvent = MotionEvent.obtain(event);
                // Restarts the move window: with a doubleTapTimeout of 300 ms, moves more than 600
                // ms after the down can no longer start a gesture.
                handler.removeMessages(1);
                handler.sendEmptyMessageAtTime(1, downEvent.getDownTime() + doubleTapTimeout + 300L);
                break;
            case MotionEvent.ACTION_MOVE:
                // The step from the last focus to now, positive when the focus moves left or up.
                float moveX = lastX - focusX;
                float moveY = lastY - focusY;
                // Moves are ignored during a double tap, after the window expires, once a gesture
                // was handled or started, or when neither one- nor two-finger tracking is active.
                if (isDoubleTap || longPressTriggered || !swipeCandidate || (!isSingleFingerTracking && !isMultiTouch) || isGestureStarted) {
                    break;
                }
                // The touch stays idle inside the slop square. swipeCandidate stays true until a
                // gesture is handled, so a later move can still start one. Two fingers also leave
                // it when either finger does, since a symmetric pinch keeps the focus in place.
                if (Math.abs((int) (focusY - downY)) <= touchSlop && Math.abs((int) (focusX - downX)) <= touchSlop
                        && !(isMultiTouch && hasFingerLeftSlop(downEvent, event))) {
                    break;
                }
                // Leaving the slop ends double-tap and window timing for this touch.
                handler.removeMessages(2);
                if (handler.hasMessages(1))
                    handler.removeMessages(1);
                // A copy is passed to the listener and recycled right after, so callbacks must not
                // keep it.
                final MotionEvent currentMoveEvent = MotionEvent.obtain(event);
                if (isSingleFingerTracking) {
                    handled |= dispatchSwipe(focusX, focusY);
                } else if (isMultiTouch) {
                    handled |= dispatchTwoFingerGesture(downEvent, currentMoveEvent);
                }
                // onScrollBegin gets the step from the down baseline; lastX and lastY are not
                // advanced here, so the first onScroll also measures from that baseline.
                if (handled) {
                    isGestureStarted = true;
                    swipeCandidate = false;
                    listener.onScrollBegin(downEvent, currentMoveEvent, moveX, moveY);
                }
                currentMoveEvent.recycle();
                break;
            case MotionEvent.ACTION_UP:
                // Uses pointer 0's velocity; either axis above minFlingVelocity fires onFling,
                // e.g. 1200 px/s vertically against a minimum of 50. Skipped for the up that
                // completes a double tap.
                if (!isDoubleTap) { //fling
                    final VelocityTracker velocityTracker = this.velocityTracker;
                    final int pointerId = event.getPointerId(0);
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    final float velocityY = velocityTracker.getYVelocity(pointerId);
                    final float velocityX = velocityTracker.getXVelocity(pointerId);
                    if ((Math.abs(velocityY) > minFlingVelocity) || (Math.abs(velocityX) > minFlingVelocity)) {
                        handled |= listener.onFling(downEvent, event, velocityX, velocityY);
                    }
                }
                // The up is kept to match the next down as a double tap.
                if (previousUpEvent != null) previousUpEvent.recycle();
                previousUpEvent = MotionEvent.obtain(event);
                break;
        }

        return handled;
    }

    /**
     * Scroll pass, run after onTouchEvent for the same event: forwards the moves of a started
     * gesture, ends it on up and resets on cancel. Its result is always false.
     */
    public boolean onScrollTouchEvent(MotionEvent event) {
        boolean handled = false;
        final int action = event.getAction();

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        final boolean pointerUp = (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP;
        final int skipIndex = pointerUp ? event.getActionIndex() : -1;

        float sumX = 0, sumY = 0;
        final int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            if (skipIndex == i) continue;
            sumX += event.getX(i);
            sumY += event.getY(i);
        }
        final int div = pointerUp ? count - 1 : count;
        final float focusX = sumX / div;
        final float focusY = sumY / div;

        int act = action & MotionEvent.ACTION_MASK;

        switch (act) {
            case MotionEvent.ACTION_MOVE:
                float moveX = lastX - focusX;
                float moveY = lastY - focusY;
                // Each onScroll gets the step since the last reported focus, then the baseline
                // advances. Example: last focus y 300 and current y 290 give moveY 10.
                if (isGestureStarted) {
                    final MotionEvent currentMoveEvent = MotionEvent.obtain(event);
                    listener.onScroll(downEvent, currentMoveEvent, moveX, moveY);
                    currentMoveEvent.recycle();
                    lastX = focusX;
                    lastY = focusY;
                }
                break;
            case MotionEvent.ACTION_UP:
                // The tracker is released here; the next event obtains a fresh one.
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }

                if (previousUpEvent != null) {
                    previousUpEvent.recycle();
                }

                // onScrollEnd gets the total displacement as current minus down focus, so its sign
                // is opposite to that of the onScroll steps.
                if (isGestureStarted) {
                    isGestureStarted = false;
                    listener.onScrollEnd(downEvent, event, focusX - downX, focusY - downY);
                }
                previousUpEvent = MotionEvent.obtain(event);
                // Per-touch flags are cleared for the next touch; swipeCandidate and
                // longPressTriggered are reset by the next down instead.
                isDoubleTap = false;
                isSingleFingerTracking = false;
                isMultiTouch = false;
                listener.onTouchEnd();
                break;
            case MotionEvent.ACTION_CANCEL:
                resetState();
                break;
        }

        return handled;
    }
}
