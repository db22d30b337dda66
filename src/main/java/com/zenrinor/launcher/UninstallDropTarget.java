/*
 * supportsDrop decides whether an item's app may be offered for uninstall, and
 * startUninstallActivity hands the request to the system; both read the package from
 * InfoDropTarget.getComponent. startUninstallActivity expects a component, so callers check
 * supportsDrop first.
 */
package com.zenrinor.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

/**
 * Asks the system to uninstall an item's app; system apps can't be uninstalled.
 */
public class UninstallDropTarget extends View {

    public UninstallDropTarget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static boolean supportsDrop(Context context, ItemInfo info) {
        ComponentName component = InfoDropTarget.getComponent(info);
        if (component == null) {
            return false;
        }
        try {
            ApplicationInfo app = context.getPackageManager()
                    .getApplicationInfo(component.getPackageName(), 0);
            // True only when the FLAG_SYSTEM bit is clear; an unknown package gives false.
            return (app.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void startUninstallActivity(Launcher launcher, ItemInfo info) {
        ComponentName component = InfoDropTarget.getComponent(info);
        // The package: URI names the app for ACTION_DELETE; a missing handler ends in a toast, not
        // a crash.
        Intent intent = new Intent(Intent.ACTION_DELETE,
                Uri.fromParts("package", component.getPackageName(), null))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LauncherUtils.startActivitySafely(launcher, intent);
    }
}
