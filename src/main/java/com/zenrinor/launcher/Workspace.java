package com.zenrinor.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * The desktop: pages of CellLayouts side by side; a swipe moves to the next or previous page.
 */
public class Workspace extends ViewGroup implements View.OnLongClickListener {
    private static final int SNAP_DURATION = 300;
    private static final float OVERVIEW_SCALE = 0.7f;
    /** In overview the current page shows as a light frame. */
    private static final int OVERVIEW_PAGE_COLOR = 0x33FFFFFF;

    private final Scroller mScroller;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private VelocityTracker mVelocityTracker;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private boolean mIsBeingDragged;
    private int mCurrentPage;
    private View mDragView;
    private boolean mOverviewMode;

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 4;
    }

    /** Adds an empty page of the given grid at the end. */
    public CellLayout addPage(int countX, int countY) {
        CellLayout page = new CellLayout(getContext());
        page.setGridSize(countX, countY);
        addView(page);
        return page;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public void snapToPage(int page) {
        page = Math.max(0, Math.min(page, getChildCount() - 1));
        mCurrentPage = page;
        int dx = page * getWidth() - getScrollX();
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        mScroller.startScroll(getScrollX(), 0, dx, 0, SNAP_DURATION);
        invalidate();
    }

    /** State changes of the desktop are immediate, so it is never between two states. */
    public boolean isSwitchingState() {
        return false;
    }

    /**
     * Puts the dragged app (a drawer icon) on the desktop: where it already has an icon, the
     * desktop shows that page; otherwise the app takes the first free cell of the current page.
     * The source hears how the drop went.
     */
    public void beginDragShared(View child, Point relativeTouchPos, DragSource source,
                                boolean accessible) {
        Launcher launcher = (Launcher) getContext();
        AppInfo app = (AppInfo) child.getTag();
        DragController.DragObject dragObject = new DragController.DragObject();
        dragObject.dragInfo = app;
        launcher.showWorkspace(false);
        boolean success = true;
        int page = findPageOf(app.componentName);
        if (page >= 0) {
            snapToPage(page);
        } else {
            CellLayout layout = (CellLayout) getChildAt(mCurrentPage);
            int[] cell = new int[2];
            success = layout.findCellForSpan(cell, 1, 1);
            if (success) {
                ShortcutItemInfo item = new ShortcutItemInfo(app);
                item.container = ItemInfo.CONTAINER_DESKTOP;
                item.screenId = mCurrentPage;
                item.cellX = cell[0];
                item.cellY = cell[1];
                layout.addViewToCellLayout(launcher.createShortcut(item), item);
            }
        }
        if (source instanceof DragSource2) {
            ((DragSource2) source).onDropCompleted(this, dragObject, false, success);
        }
    }

    /** The page that holds an icon of the component, or -1. */
    private int findPageOf(ComponentName component) {
        for (int page = 0; page < getChildCount(); page++) {
            ViewGroup layout = (ViewGroup) getChildAt(page);
            for (int i = 0; i < layout.getChildCount(); i++) {
                Object tag = layout.getChildAt(i).getTag();
                if (tag instanceof ShortcutItemInfo
                        && component.equals(((ShortcutItemInfo) tag).getIntent().getComponent())) {
                    return page;
                }
            }
        }
        return -1;
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(i * width, 0, (i + 1) * width, b - t);
        }
        if (mScroller.isFinished()) {
            scrollTo(mCurrentPage * width, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                mIsBeingDragged = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX);
                if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
                    mIsBeingDragged = true;
                    mLastX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        trackVelocity(ev);
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mIsBeingDragged = true;
                }
                if (mIsBeingDragged) {
                    int max = Math.max(0, (getChildCount() - 1) * getWidth());
                    int x = (int) (getScrollX() + mLastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(x, max)), 0);
                }
                mLastX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocity = mVelocityTracker.getXVelocity();
                    float moved = mDownX - ev.getX();
                    int page = mCurrentPage;
                    if (velocity < -mMinFlingVelocity || moved > getWidth() / 2f) {
                        page++;
                    } else if (velocity > mMinFlingVelocity || moved < -getWidth() / 2f) {
                        page--;
                    }
                    snapToPage(page);
                }
                endTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    snapToPage(mCurrentPage);
                }
                endTouch();
                break;
        }
        return true;
    }

    private void trackVelocity(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void endTouch() {
        mIsBeingDragged = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    // Icon context menu and overview

    /** A long press on a desktop or hotseat icon starts a drag of it; the context menu follows. */
    @Override
    public boolean onLongClick(View v) {
        mDragView = v;
        ((Launcher) getContext()).getDragController().startDrag(null, v.getTag(), 0);
        return true;
    }

    /** The icon of the last drag. */
    public View getDragView() {
        return mDragView;
    }

    /** Nothing creates a folder yet, so none is ever open. */
    public Folder getOpenFolder() {
        return null;
    }

    /** Removes the current page and its icons; the pages after it move one place left. */
    public void removeCurrentScreen() {
        removeViewAt(mCurrentPage);
        for (int i = mCurrentPage; i < getChildCount(); i++) {
            CellLayout page = (CellLayout) getChildAt(i);
            for (int j = 0; j < page.getChildCount(); j++) {
                ((ItemInfo) page.getChildAt(j).getTag()).screenId = i;
            }
        }
        mCurrentPage = Math.max(0, Math.min(mCurrentPage, getChildCount() - 1));
        scrollTo(mCurrentPage * getWidth(), 0);
    }

    /** In overview the pages shrink, so the current one can be chosen and edited. */
    public void setOverviewMode(boolean overview, boolean animated) {
        mOverviewMode = overview;
        setBackgroundColor(overview ? OVERVIEW_PAGE_COLOR : 0);
        float scale = overview ? OVERVIEW_SCALE : 1f;
        if (animated) {
            animate().scaleX(scale).scaleY(scale).setDuration(SNAP_DURATION);
        } else {
            setScaleX(scale);
            setScaleY(scale);
        }
    }

    public boolean isInOverviewMode() {
        return mOverviewMode;
    }
}
