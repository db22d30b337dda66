package com.zenrinor.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Releases a folder: its apps take the folder's cell and the free cells of its page (then of the
 * desktop's pages), and the folder is gone for good. The caller removes the folder icon.
 */
public class FolderReleaseDropTarget extends View {

    public FolderReleaseDropTarget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void releaseFolder(ItemInfo info, Launcher launcher) {
        CellLayout layout = launcher.getCellLayout(info.container, info.screenId);
        FolderIcon folderIcon = (FolderIcon) layout.getChildAt(info.cellX, info.cellY);
        layout.removeView(folderIcon);
        int[] cell = new int[2];
        for (ShortcutItemInfo item : ((FolderInfo) info).contents) {
            CellLayout target = layout;
            item.container = info.container;
            if (!layout.findCellForSpan(cell, 1, 1)) {
                target = launcher.getWorkspace().findFreeCell(cell);
                item.container = ItemInfo.CONTAINER_DESKTOP;
            }
            item.screenId = item.container == ItemInfo.CONTAINER_HOTSEAT
                    ? cell[0] : launcher.getWorkspace().indexOfChild(target);
            item.cellX = cell[0];
            item.cellY = cell[1];
            LauncherModel.moveItemInDatabase(launcher, item);
            target.addViewToCellLayout(launcher.createShortcut(item), item);
        }
        LauncherModel.deleteItemFromDatabase(launcher, info);
    }
}
