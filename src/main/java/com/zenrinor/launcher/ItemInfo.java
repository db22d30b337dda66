package com.zenrinor.launcher;

import com.zenrinor.launcher.compat.UserHandleWrapper;

/**
 * An item the launcher shows: where it sits (container, screen, cell) and what it is called.
 */
public class ItemInfo {
    public static final int ITEM_TYPE_APPLICATION = 0;
    public static final int ITEM_TYPE_FOLDER = 2;
    /** The app's own widgets (WidgetProvider); the context menu gives widgets (4, 5) none. */
    public static final int ITEM_TYPE_CUSTOM_APPWIDGET = 5;
    /** Container of items on the desktop pages. */
    public static final long CONTAINER_DESKTOP = -100;
    /** Container of items in the hotseat. */
    public static final long CONTAINER_HOTSEAT = -101;
    /** Container of items that sit nowhere (the drawer's apps). */
    public static final long NO_CONTAINER = -1;

    public long id = -1;
    public long container = NO_CONTAINER;
    public long screenId = -1;
    public int cellX = -1;
    public int cellY = -1;
    public int spanX = 1;
    public int spanY = 1;
    public int itemType;
    public String title;
    public String defaultTitle;
    public int[] dropPos;
    public UserHandleWrapper user = UserHandleWrapper.myUserHandle();

    public ItemInfo() {
    }
}
