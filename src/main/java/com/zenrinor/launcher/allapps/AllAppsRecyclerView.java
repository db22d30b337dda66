package com.zenrinor.launcher.allapps;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.zenrinor.launcher.DeviceProfile;

/**
 * The drawer's vertical A–Z list.
 */
public class AllAppsRecyclerView extends RecyclerView {
    public AllAppsRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The list shows the store through its adapter, which the store notifies itself. */
    public void setApps(AllAppsStore apps) {
    }

    /** Keeps a few rows of icons for reuse as the list scrolls. */
    public void setNumAppsPerRow(DeviceProfile grid, int numAppsPerRow) {
        getRecycledViewPool().setMaxRecycledViews(AllAppsStore.VIEW_TYPE_ICON, numAppsPerRow * 4);
    }

    /** The list draws no background of its own; the container's padding places it. */
    public void updateBackgroundPadding(Rect padding) {
    }

    /** The width the scroll bar takes at the list's edge. */
    public int getMaxScrollbarWidth() {
        return getVerticalScrollbarWidth();
    }

    public void scrollToTop() {
        scrollToPosition(0);
    }

    /** Shows the store's current items. */
    public void refresh() {
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }
}
