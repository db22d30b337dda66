package com.zenrinor.launcher;

import android.content.Intent;
import android.graphics.Bitmap;

/**
 * An icon on the desktop or in the hotseat: an app placed there, or a shortcut.
 */
public class ShortcutItemInfo extends ItemInfo {
    public Intent intent;
    public Intent.ShortcutIconResource iconResource;
    public boolean iconLoaded;
    private Bitmap icon;

    public ShortcutItemInfo() {
    }

    public ShortcutItemInfo(AppInfo app) {
        this.title = app.title;
        this.defaultTitle = app.defaultTitle;
        this.intent = new Intent(app.intent);
        this.itemType = ITEM_TYPE_APPLICATION;
        this.icon = app.iconBitmap;
        this.iconLoaded = app.iconBitmap != null;
        this.user = app.user;
    }

    public Bitmap getIcon(IconCache iconCache) {
        if (icon == null && intent != null && intent.getComponent() != null) {
            icon = iconCache.getIcon(intent.getComponent());
            iconLoaded = icon != null;
        }
        return icon;
    }

    public Intent getIntent() {
        return intent;
    }

    // Launcher shortcuts
    /** The icon of a shortcut that names no app (from its icon resource). */
    public void setIcon(Bitmap icon) {
        this.icon = icon;
        this.iconLoaded = icon != null;
    }
}
