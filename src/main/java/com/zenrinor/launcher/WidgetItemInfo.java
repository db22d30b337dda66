package com.zenrinor.launcher;

import android.content.ComponentName;

/**
 * A widget placed on the desktop: the app's own widget provider that makes it (its class) and the
 * cells it covers.
 */
public class WidgetItemInfo extends ItemInfo {
    public ComponentName providerName;

    public WidgetItemInfo() {
        itemType = ITEM_TYPE_CUSTOM_APPWIDGET;
    }
}
