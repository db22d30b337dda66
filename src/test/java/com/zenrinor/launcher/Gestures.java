package com.zenrinor.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

/** A finger on the launcher: finds views and presses them through the DragLayer, as a device would. */
public final class Gestures {
    private Gestures() {
    }

    /** The first view of the class in the tree (with the text, when one is given), or null. */
    public static <T extends View> T find(View v, Class<T> cls, String text) {
        if (cls.isInstance(v)
                && (text == null || text.equals(((TextView) v).getText().toString()))) {
            return cls.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), cls, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The desktop or hotseat icon with the title, or null. */
    static BubbleTextView icon(Launcher launcher, String title) {
        BubbleTextView icon = find(launcher.getWorkspace(), BubbleTextView.class, title);
        return icon != null ? icon : find(launcher.getHotseat(), BubbleTextView.class, title);
    }

    /** Presses the view past the long-press timeout, moves the finger by dx, and lifts it. */
    static void longPress(Launcher launcher, View view, float dx) {
        Rect r = rect(launcher, view);
        drag(launcher, view, r.exactCenterX() + dx, r.exactCenterY());
    }

    /** Where the view lies in the drag layer. */
    public static Rect rect(Launcher launcher, View view) {
        Rect r = new Rect();
        launcher.getDragLayer().getDescendantRectRelativeToSelf(view, r);
        return r;
    }

    /** Long-presses the view, moves the finger to (x, y) of the drag layer when elsewhere, lifts it. */
    public static void drag(Launcher launcher, View view, float x, float y) {
        DragLayer dragLayer = launcher.getDragLayer();
        Rect r = rect(launcher, view);
        long t = SystemClock.uptimeMillis();
        dragLayer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN,
                r.exactCenterX(), r.exactCenterY(), 0));
        shadowOf(Looper.getMainLooper())
                .idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        long now = SystemClock.uptimeMillis();
        if (x != r.exactCenterX() || y != r.exactCenterY()) {
            dragLayer.dispatchTouchEvent(MotionEvent.obtain(t, now, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        dragLayer.dispatchTouchEvent(MotionEvent.obtain(t, now, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
