/*
 * Full-screen holder for the context menu that places children at absolute positions and closes
 * the menu on a tap outside it. LauncherContextMenu writes positionX, positionY, width and height
 * into this class's LayoutParams, and onLayout places any child flagged as positioned at exactly
 * that rectangle. A down event outside the first child is intercepted and flagged in
 * pendingDismiss, then handled in onTouchEvent, which calls hideLauncherContextMenu.
 */
package com.zenrinor.launcher.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenrinor.launcher.InsettableFrameLayout;
import com.zenrinor.launcher.Launcher;

public class LauncherContextMenuContainer extends InsettableFrameLayout {
    private float scrimAlpha = 0.0F;
    private Launcher launcher;

    public LauncherContextMenuContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With splitting off, one gesture cannot send pointers both to the menu and to the area
        // outside it.
        setMotionEventSplittingEnabled(false);
        setChildrenDrawingOrderEnabled(true);
        launcher = (Launcher) context;
    }

    /**
     * Only child 0 is checked, as the menu; with no child the result is false and nothing is
     * dismissed. Event coordinates and the hit rect both use this container's coordinate space.
     */
    private boolean isTouchOutsideMenu(MotionEvent ev) {
        boolean isTouchOutsideMenu = false;
        final Rect r = new Rect();
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        LauncherContextMenu lcm = (LauncherContextMenu) getChildAt(0);
        if (lcm != null) {
            lcm.getHitRect(r);
            isTouchOutsideMenu = !r.contains(x, y);
        }

        return isTouchOutsideMenu;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Params of any other type are turned into this class's type through generateLayoutParams
        // when a child is added.
        return p instanceof LayoutParams;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (scrimAlpha > 0) {
            // scrimAlpha from 0 to 1 maps to the top alpha byte of black; 0.5 gives 127, or
            // 0x7F000000.
            int color = (int)(scrimAlpha * 255);
            canvas.drawColor(color << 24 | (0x00000000));
        }
        super.dispatchDraw(canvas);
    }

    /**
     * Set when onInterceptTouchEvent takes a down outside the menu; read and cleared by
     * onTouchEvent.
     */
    private boolean pendingDismiss = false;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true here sends this same down to this view's onTouchEvent, where the
        // dismissal happens.
        if( ev.getAction() == MotionEvent.ACTION_DOWN &&
                launcher.getLcmContainer().isShown() &&
                isTouchOutsideMenu(ev)){
            pendingDismiss = true;
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // FrameLayout places the children first, then positioned children are laid out again at
        // absolute rectangles; position (450,300) with size 600x200 gives (450,300,1050,500).
        super.onLayout(changed, l, t, r, b);
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            final FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) child.getLayoutParams();

            if (flp instanceof LayoutParams) {
                final LayoutParams lp = (LayoutParams) flp;
                if (lp.positioned) {
                    child.layout(lp.positionX, lp.positionY,
                            lp.positionX + lp.width,
                            lp.positionY + lp.height);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only a down with the flag set closes the menu, and clearing the flag means the next
        // dismissal needs another intercepted down.
        if (ev.getAction() == MotionEvent.ACTION_DOWN &&
                launcher.getLcmContainer().isShown() &&
                pendingDismiss) {
            launcher.hideLauncherContextMenu();
            pendingDismiss = false;
            return true;
        }
        return super.onTouchEvent(ev);
    }


    public static class LayoutParams extends InsettableFrameLayout.LayoutParams {
        /**
         * When false, the child keeps the placement FrameLayout gave it.
         */
        public boolean positioned = false;

        /**
         * These values are used to position the child in the parent.
         */
        public int positionX;
        public int positionY;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
