package com.zenrinor.launcher;

import java.util.ArrayList;

/**
 * A folder on the desktop or in the hotseat: its title and its apps, in order. The apps' container
 * is the folder's id.
 */
public class FolderInfo extends ItemInfo {
    public final ArrayList<ShortcutItemInfo> contents = new ArrayList<>();

    public FolderInfo() {
        itemType = ITEM_TYPE_FOLDER;
    }
}
