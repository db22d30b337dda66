package com.zenrinor.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;
import android.widget.Toast;

import com.zenrinor.launcher.preference.LauncherPreferences;

import java.util.ArrayList;
import java.util.List;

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
     * Starts a drag of the drawer's app: the drawer gives way, and the app follows the finger to
     * the desktop. The source hears how the drop went.
     */
    public void beginDragShared(View child, Point relativeTouchPos, DragSource source,
                                boolean accessible) {
        beginDragShared(child, source instanceof DragSource2 ? (DragSource2) source : null,
                accessible);
    }

    /** The same drag for an app of the hidden-apps panel (its child's tag is the AppInfo). */
    public void beginDragShared(View child, DragSource2 source, boolean accessible) {
        Launcher launcher = (Launcher) getContext();
        launcher.showWorkspace(false);
        mDragView = child;
        launcher.getDragController().startDrag(source,
                new ShortcutItemInfo((AppInfo) child.getTag()), 0);
    }

    /**
     * Drops the dragged item at the point of the drag layer, on the hotseat or the current page.
     * A drawer's app takes the cell under the finger when it is free, else the page's first free
     * cell. A desktop or hotseat item moves to a free cell; on another app the two make a folder;
     * on a folder an app joins it. Each result is kept; the source hears whether the drop went.
     */
    void onDrop(DragController.DragObject d, int x, int y, DragSource2 source) {
        Launcher launcher = (Launcher) getContext();
        ItemInfo info = (ItemInfo) d.dragInfo;
        boolean fromDrawer = info.container == ItemInfo.NO_CONTAINER;
        Rect r = new Rect();
        CellLayout layout = launcher.getHotseat().getLayout();
        launcher.getDragLayer().getDescendantRectRelativeToSelf(layout, r);
        long container = ItemInfo.CONTAINER_HOTSEAT;
        if (!r.contains(x, y) || launcher.getHotseat().getVisibility() != VISIBLE) {
            layout = (CellLayout) getChildAt(mCurrentPage);
            launcher.getDragLayer().getDescendantRectRelativeToSelf(layout, r);
            container = ItemInfo.CONTAINER_DESKTOP;
        }
        int[] cell = new int[2];
        View over = null;
        boolean inside = r.contains(x, y);
        if (inside) {
            layout.pointToCell(x - r.left, y - r.top, cell);
            over = layout.getChildAt(cell[0], cell[1]);
        }
        boolean success = true;
        if (fromDrawer) {
            if (!inside || over != null) {
                container = ItemInfo.CONTAINER_DESKTOP;
                layout = (CellLayout) getChildAt(mCurrentPage);
                success = layout.findCellForSpan(cell, 1, 1);
            }
            if (success) {
                place(layout, container, cell, info, launcher.createShortcut((ShortcutItemInfo) info));
                LauncherModel.addItemToDatabase(launcher, info);
            }
        } else if (inside && info.container < ItemInfo.NO_CONTAINER && over != mDragView
                && !LauncherPreferences.getInstance().isLayoutLocked()) {
            if (over == null) {
                ((ViewGroup) mDragView.getParent()).removeView(mDragView);
                place(layout, container, cell, info, mDragView);
                LauncherModel.moveItemInDatabase(launcher, info);
            } else if (over instanceof FolderIcon && info instanceof ShortcutItemInfo) {
                ((ViewGroup) mDragView.getParent()).removeView(mDragView);
                ((FolderIcon) over).getFolder().addItem((ShortcutItemInfo) info);
            } else if (over.getTag() instanceof ShortcutItemInfo && info instanceof ShortcutItemInfo) {
                ((ViewGroup) mDragView.getParent()).removeView(mDragView);
                layout.removeView(over);
                FolderInfo folder = new FolderInfo();
                folder.title = launcher.getString(R.string.folder_name);
                place(layout, container, cell, folder, null);
                LauncherModel.addItemToDatabase(launcher, folder);
                FolderIcon icon = (FolderIcon) launcher.createFolderIcon(folder);
                layout.addViewToCellLayout(icon, folder);
                icon.getFolder().addItem((ShortcutItemInfo) over.getTag());
                icon.getFolder().addItem((ShortcutItemInfo) info);
            }
        }
        if (source != null) {
            source.onDropCompleted(this, d, false, success);
        }
    }

    /** Gives the item the container and cell, and puts its view there (when given). */
    private void place(CellLayout layout, long container, int[] cell, ItemInfo info, View view) {
        info.container = container;
        info.screenId = container == ItemInfo.CONTAINER_HOTSEAT ? cell[0] : indexOfChild(layout);
        info.cellX = cell[0];
        info.cellY = cell[1];
        if (view != null) {
            layout.addViewToCellLayout(view, info);
        }
    }

    /** The first page from the first one with a free cell (a new page when all are full). */
    CellLayout findFreeCell(int[] cell) {
        for (int page = 0; page < getChildCount(); page++) {
            if (((CellLayout) getChildAt(page)).findCellForSpan(cell, 1, 1)) {
                return (CellLayout) getChildAt(page);
            }
        }
        Launcher launcher = (Launcher) getContext();
        CellLayout page = addPage(launcher.getDeviceProfile().numColumns,
                launcher.getDeviceProfile().numRows);
        page.findCellForSpan(cell, 1, 1);
        return page;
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
                    if (page < 0) {
                        ((Launcher) getContext()).showLeftScreen();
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

    /**
     * A long press on a desktop or hotseat icon starts a drag of it; the context menu follows. On a
     * locked layout a toast says so, and the drop leaves the icon where it was.
     */
    @Override
    public boolean onLongClick(View v) {
        if (LauncherPreferences.getInstance().isLayoutLocked()) {
            Toast.makeText(getContext(), R.string.pre_tools_lock_layout_toast, Toast.LENGTH_LONG).show();
        }
        mDragView = v;
        ((Launcher) getContext()).setIsOnLongClick(true);
        ((Launcher) getContext()).getDragController().startDrag(null, v.getTag(), 0);
        return true;
    }

    /** The icon of the last drag. */
    public View getDragView() {
        return mDragView;
    }

    /** The folder open over the desktop, or null. */
    public Folder getOpenFolder() {
        ViewGroup dragLayer = ((Launcher) getContext()).getDragLayer();
        for (int i = 0; i < dragLayer.getChildCount(); i++) {
            if (dragLayer.getChildAt(i) instanceof Folder) {
                return (Folder) dragLayer.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Removes the current page and its icons for good; the pages after it move one place left. The
     * desktop always keeps one page.
     */
    public void removeCurrentScreen() {
        LauncherModel.deleteScreenFromDatabase(getContext(), mCurrentPage);
        removeViewAt(mCurrentPage);
        for (int i = mCurrentPage; i < getChildCount(); i++) {
            CellLayout page = (CellLayout) getChildAt(i);
            for (int j = 0; j < page.getChildCount(); j++) {
                ((ItemInfo) page.getChildAt(j).getTag()).screenId = i;
            }
        }
        if (getChildCount() == 0) {
            Launcher launcher = (Launcher) getContext();
            addPage(launcher.getDeviceProfile().numColumns, launcher.getDeviceProfile().numRows);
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

    // Widgets

    /** The widgets on the desktop pages that the provider (its class) makes, page by page. */
    public List<WidgetContainer> getWidgetsForProvider(ComponentName provider) {
        List<WidgetContainer> widgets = new ArrayList<>();
        for (int page = 0; page < getChildCount(); page++) {
            ViewGroup layout = (ViewGroup) getChildAt(page);
            for (int i = 0; i < layout.getChildCount(); i++) {
                View child = layout.getChildAt(i);
                if (child instanceof WidgetContainer
                        && provider.equals(((WidgetItemInfo) child.getTag()).providerName)) {
                    widgets.add((WidgetContainer) child);
                }
            }
        }
        return widgets;
    }

    // Speed-up widget
    private boolean mTouchEnabled = true;

    /** The current page's icons and folders in its upper rows are hidden (widgets stay). */
    public void hideWorkspaceTop() {
        setHalfVisibility(true, INVISIBLE);
    }

    /** The current page's icons and folders in its lower rows are hidden (widgets stay). */
    public void hideWorkspaceBottom() {
        setHalfVisibility(false, INVISIBLE);
    }

    public void showWorkspaceTop() {
        setHalfVisibility(true, VISIBLE);
    }

    public void showWorkspaceBottom() {
        setHalfVisibility(false, VISIBLE);
    }

    private void setHalfVisibility(boolean top, int visibility) {
        CellLayout page = (CellLayout) getChildAt(mCurrentPage);
        if (page == null) {
            return;
        }
        for (int i = 0; i < page.getChildCount(); i++) {
            View child = page.getChildAt(i);
            if (child instanceof WidgetContainer
                    || !(child.getLayoutParams() instanceof CellLayout.LayoutParams)) {
                continue;
            }
            boolean upper = ((CellLayout.LayoutParams) child.getLayoutParams()).cellY < page.getCountY() / 2;
            if (upper == top) {
                child.setVisibility(visibility);
            }
        }
    }

    /** While touch is off the desktop takes every touch and does nothing with it. */
    public void setTouchEnable(boolean enable) {
        mTouchEnabled = enable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return !mTouchEnabled || super.dispatchTouchEvent(ev);
    }

    /** A desktop item's screenId is its page's index; -1 when no such page is shown. */
    public int getPageIndexForScreenId(long screenId) {
        return screenId >= 0 && screenId < getChildCount() ? (int) screenId : -1;
    }

    // Gestures

    public void moveToScreen(int page) {
        snapToPage(page);
    }

    /** Back to the first page; without animation it is there at once. */
    public void moveToDefaultScreen(boolean animate) {
        snapToPage(0);
        if (!animate) {
            mScroller.abortAnimation();
            scrollTo(0, 0);
        }
    }
}
