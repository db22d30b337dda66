/*
 * Resolves an item to the component its launch intent names, and opens the system's app-details
 * screen for that component's package.
 */
package com.zenrinor.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the system's details screen of an item's app.
 */
public class InfoDropTarget extends View {

    public InfoDropTarget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The component a desktop or hotseat item starts, or null. */
    static ComponentName getComponent(ItemInfo info) {
        // Only a ShortcutItemInfo with an intent qualifies; folders, plain ItemInfo, and intents
        // naming no component all give null.
        if (info instanceof ShortcutItemInfo && ((ShortcutItemInfo) info).getIntent() != null) {
            return ((ShortcutItemInfo) info).getIntent().getComponent();
        }
        return null;
    }

    public static boolean supportsDrop(Context context, ItemInfo info) {
        return getComponent(info) != null;
    }

    public static void startDetailsActivityForInfo(ItemInfo info, Launcher launcher) {
        // getComponent must be non-null here, which supportsDrop checks; a package "p" gives the
        // URI "package:p".
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getComponent(info).getPackageName(), null))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LauncherUtils.startActivitySafely(launcher, intent);
    }
}
