package com.zenrinor.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;

/**
 * Reads a legacy shortcut request (the INTENT, NAME and ICON_RESOURCE extras) into a desktop item.
 */
public class InstallShortcutReceiver {

    /** The item the request describes: its launch intent, title and icon (from the icon resource). */
    public static ShortcutItemInfo infoFromShortcutIntent(Context context, Intent data) {
        ShortcutItemInfo info = new ShortcutItemInfo();
        info.intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        info.title = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        info.defaultTitle = info.title;
        Parcelable extra = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        if (extra instanceof Intent.ShortcutIconResource) {
            info.iconResource = (Intent.ShortcutIconResource) extra;
            try {
                Resources res = context.getPackageManager()
                        .getResourcesForApplication(info.iconResource.packageName);
                Drawable icon = res.getDrawable(res.getIdentifier(info.iconResource.resourceName, null, null));
                info.setIcon(LauncherUtils.createIconBitmap(icon, context));
            } catch (Exception e) {
                info.iconLoaded = false;
            }
        }
        return info;
    }
}
