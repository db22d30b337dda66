/*
 * Places children on a grid of mCountX x mCountY cells and tracks the taken cells in mOccupied.
 * addViewToCellLayout marks a child's cells and onViewRemoved clears them, and findCellForSpan
 * scans that record for room. onMeasure derives the cell size from the space given and sizes each
 * child to its span; onLayout then places it at its first cell. pointToCell divides by the cell
 * size, which stays 0 until the first measure.
 */
package com.zenrinor.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A grid of cells; each child covers the cells its LayoutParams name.
 */
public class CellLayout extends ViewGroup {
    private int mCountX = LauncherDefaults.GRID_COLUMNS;
    private int mCountY = LauncherDefaults.GRID_ROWS;
    private int mCellWidth;
    private int mCellHeight;
    /**
     * Indexed [column][row]; setGridSize replaces it, so it is sized from the defaults only until
     * then.
     */
    private boolean[][] mOccupied = new boolean[mCountX][mCountY];

    public CellLayout(Context context) {
        this(context, null);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGridSize(int countX, int countY) {
        mCountX = countX;
        mCountY = countY;
        // The new array starts empty, so children already added keep their views but their cells
        // read as free; set the size before adding children.
        mOccupied = new boolean[countX][countY];
        requestLayout();
    }

    public int getCountX() {
        return mCountX;
    }

    public int getCountY() {
        return mCountY;
    }

    /** Puts the view on the item's cells and marks them taken. */
    public void addViewToCellLayout(View child, ItemInfo info) {
        LayoutParams lp = new LayoutParams(info.cellX, info.cellY, info.spanX, info.spanY);
        // markCells clips the span at the grid's edge, so an item reaching past the last column or
        // row only marks the cells inside the grid.
        markCells(info.cellX, info.cellY, info.spanX, info.spanY, true);
        addView(child, lp);
    }

    /** The child that covers the cell, or null. */
    public View getChildAt(int cellX, int cellY) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // The span is half-open: a child at cellX 1 with cellHSpan 2 covers columns 1 and 2,
            // not 3.
            if (cellX >= lp.cellX && cellX < lp.cellX + lp.cellHSpan
                    && cellY >= lp.cellY && cellY < lp.cellY + lp.cellVSpan) {
                return child;
            }
        }
        return null;
    }

    /** The cell under the point (this layout's coordinates), within the grid, into cellXY. */
    public void pointToCell(int x, int y, int[] cellXY) {
        // For example, with left padding 10 and a cell width of 100, x = 250 gives 240 / 100 = 2.
        // A point left of the grid such as x = -140 gives -1, which is clamped to 0, and one past
        // the right edge is clamped to the last column.
        cellXY[0] = Math.max(0, Math.min(mCountX - 1, (x - getPaddingLeft()) / mCellWidth));
        cellXY[1] = Math.max(0, Math.min(mCountY - 1, (y - getPaddingTop()) / mCellHeight));
    }

    /** A removed child frees its cells. */
    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        // Frees exactly the cells addViewToCellLayout marked, read back from the child's own
        // LayoutParams.
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        markCells(lp.cellX, lp.cellY, lp.cellHSpan, lp.cellVSpan, false);
    }

    private void markCells(int cellX, int cellY, int spanX, int spanY, boolean value) {
        for (int x = cellX; x < cellX + spanX && x < mCountX; x++) {
            for (int y = cellY; y < cellY + spanY && y < mCountY; y++) {
                mOccupied[x][y] = value;
            }
        }
    }

    /** The cells an item covers: an app covers one. */
    public void calculateSpans(ItemInfo info) {
        // Every item covers a single cell, whatever its type.
        info.spanX = 1;
        info.spanY = 1;
    }

    /**
     * Finds the first free area of spanX x spanY cells, row by row, into cellXY (when given);
     * false when there is none.
     */
    public boolean findCellForSpan(int[] cellXY, int spanX, int spanY) {
        // Scans row by row for the top-left cell of the first free area. For example, with (0,0)
        // and (1,0) taken, a 1 x 1 span lands at (2,0). A span larger than the grid never enters
        // the loops and returns false.
        for (int y = 0; y + spanY <= mCountY; y++) {
            for (int x = 0; x + spanX <= mCountX; x++) {
                if (isRegionFree(x, y, spanX, spanY)) {
                    // A null cellXY only asks whether there is room.
                    if (cellXY != null) {
                        cellXY[0] = x;
                        cellXY[1] = y;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Does no bounds check; callers keep the region inside the grid, as findCellForSpan's loop
     * limits do.
     */
    private boolean isRegionFree(int cellX, int cellY, int spanX, int spanY) {
        for (int x = cellX; x < cellX + spanX; x++) {
            for (int y = cellY; y < cellY + spanY; y++) {
                if (mOccupied[x][y]) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Integer division drops the remainder: a 1080 px width with no padding and 5 columns
        // gives 216 px cells, and 7 columns give 154 px cells, leaving 2 px unused.
        mCellWidth = (width - getPaddingLeft() - getPaddingRight()) / mCountX;
        mCellHeight = (height - getPaddingTop() - getPaddingBottom()) / mCountY;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Each child gets exactly its span times the cell size, whatever it asks for.
            child.measure(MeasureSpec.makeMeasureSpec(lp.cellHSpan * mCellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(lp.cellVSpan * mCellHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Cells sit edge to edge from the padding, with no gap between them.
            int left = getPaddingLeft() + lp.cellX * mCellWidth;
            int top = getPaddingTop() + lp.cellY * mCellHeight;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only CellLayout.LayoutParams count as valid; measure, layout and removal cast every
        // child's params to that type.
        return p instanceof LayoutParams;
    }

    /** Where a child sits: its first cell and how many cells it spans. */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public int cellX;
        public int cellY;
        public int cellHSpan;
        public int cellVSpan;

        public LayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
            // The real size comes from the spans in onMeasure, not from these values.
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.cellHSpan = cellHSpan;
            this.cellVSpan = cellVSpan;
        }
    }

    // Gestures

    /** The child under the point, given in the launcher root's (the drag layer's) coordinates, or null. */
    public View getViewAtPosition(int x, int y) {
        android.graphics.Rect r = new android.graphics.Rect();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ((Launcher) getContext()).getDragLayer().getDescendantRectRelativeToSelf(child, r);
            if (r.contains(x, y)) {
                return child;
            }
        }
        return null;
    }
}
