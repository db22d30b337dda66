/*
 * Holds one launchable activity: its component, title and icon bitmap, plus a launch intent built
 * once in the constructor from the component.
 */
package com.zenrinor.launcher;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * A launchable activity of an installed app.
 */
public class AppInfo extends ItemInfo {
    public ComponentName componentName;
    public Intent intent;
    public Bitmap iconBitmap;

    public AppInfo(ComponentName componentName, String title, Bitmap iconBitmap) {
        this.componentName = componentName;
        this.title = title;
        // defaultTitle keeps the title given at construction.
        this.defaultTitle = title;
        this.iconBitmap = iconBitmap;
        this.itemType = ITEM_TYPE_APPLICATION;
        // The intent is built here only, so a later change to componentName leaves it pointing at
        // the old component.
        this.intent = makeLaunchIntent(componentName);
    }

    public static Intent makeLaunchIntent(ComponentName componentName) {
        return new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(componentName)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    public Intent getIntent() {
        return intent;
    }
}
