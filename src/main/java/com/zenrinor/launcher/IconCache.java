/*
 * Caches bitmaps per ComponentName, made by the theme manager, behind synchronized methods so that
 * lookups and clear share one lock. clear drops every entry, so each later lookup asks the theme
 * manager again.
 */
package com.zenrinor.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * Icons of launchable activities as the current theme draws them, made once at the launcher's
 * icon size and kept.
 */
public class IconCache {
    private final Context mContext;
    private final PackageManager mPackageManager;
    private final HashMap<ComponentName, Bitmap> mIcons = new HashMap<>();

    public IconCache(Context context) {
        mContext = context;
        mPackageManager = context.getPackageManager();
    }

    public synchronized Bitmap getIcon(ComponentName component) {
        Bitmap icon = mIcons.get(component);
        if (icon == null) {
            try {
                // Called only to check that the activity exists: a missing one returns null and
                // stores nothing, so a later call tries again.
                mPackageManager.getActivityInfo(component, 0);
                icon = LauncherApp.getInstance().getThemeManager().getComponentIcon(component);
                mIcons.put(component, icon);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        return icon;
    }

    public synchronized void clear() {
        mIcons.clear();
    }
}
