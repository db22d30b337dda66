package com.zenrinor.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Releases a folder: its icons move onto the free cells of the folder's page. The caller removes
 * the folder icon.
 */
public class FolderReleaseDropTarget extends View {

    public FolderReleaseDropTarget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void releaseFolder(ItemInfo info, Launcher launcher) {
        CellLayout layout = launcher.getCellLayout(info.container, info.screenId);
        FolderIcon folderIcon = (FolderIcon) layout.getChildAt(info.cellX, info.cellY);
        FolderPagedView content = folderIcon.getFolder().getContent();
        int[] cell = new int[2];
        while (content.getChildCount() > 0 && layout.findCellForSpan(cell, 1, 1)) {
            View icon = content.getChildAt(0);
            content.removeView(icon);
            ItemInfo item = (ItemInfo) icon.getTag();
            item.container = info.container;
            item.screenId = info.screenId;
            item.cellX = cell[0];
            item.cellY = cell[1];
            layout.addViewToCellLayout(icon, item);
        }
    }
}
