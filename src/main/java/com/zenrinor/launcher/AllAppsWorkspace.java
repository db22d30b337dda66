/*
 * Lays the store's apps out as pages of grid cells, sized by the device profile's desktop grid
 * (numColumns x numRows). Each app fills the next free cell of the current page, row by row, and a
 * new page starts when that page has no free cell left. Each icon sends clicks to the launcher and
 * long presses and touches to the drawer container. The old pages are cleared first, and the
 * workspace snaps back to the first page at the end.
 */
package com.zenrinor.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.zenrinor.launcher.allapps.AllAppsContainerView;
import com.zenrinor.launcher.allapps.AllAppsStore;

import java.util.List;

/**
 * The drawer as pages of icons, swiped like the desktop (when the vertical list is off).
 */
public class AllAppsWorkspace extends Workspace {

    public AllAppsWorkspace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the store's apps, or its search results when filtered, page after page. */
    public void bindApps(AllAppsStore store, AllAppsContainerView container, boolean filtered) {
        Launcher launcher = (Launcher) getContext();
        DeviceProfile grid = launcher.getDeviceProfile();
        // When filtered, the list shown is store.getPredictedApps() rather than store.getApps().
        List<AppInfo> apps = filtered ? store.getPredictedApps() : store.getApps();
        // Drops the previous pages so that a rebind does not stack new pages after the old ones.
        removeAllViews();
        CellLayout page = null;
        int[] cell = new int[2];
        for (AppInfo app : apps) {
            // findCellForSpan writes the free cell into cell. For example, with a 4 x 5 grid the
            // 21st app finds no free cell and starts a second page.
            if (page == null || !page.findCellForSpan(cell, 1, 1)) {
                page = addPage(grid.numColumns, grid.numRows);
                // Fills cell with the first free cell of the new page; its result is not checked.
                page.findCellForSpan(cell, 1, 1);
            }
            BubbleTextView icon = (BubbleTextView) LayoutInflater.from(launcher)
                    .inflate(R.layout.all_apps_icon, page, false);
            icon.allappsFromApplicationInfo(app);
            icon.setOnClickListener(launcher);
            icon.setOnLongClickListener(container);
            icon.setOnTouchListener(container);
            // This ItemInfo only carries the cell position to addViewToCellLayout.
            ItemInfo cellInfo = new ItemInfo();
            cellInfo.cellX = cell[0];
            cellInfo.cellY = cell[1];
            page.addViewToCellLayout(icon, cellInfo);
        }
        snapToPage(0);
    }
}
