/*
 * Search result for an installed app that copies the title, icon bitmap and launch intent from an
 * AppInfo. Type 1 selects the app entries in SearchSection.
 */
package com.zenrinor.launcher.search.item;

import android.content.Intent;
import android.graphics.Bitmap;

import com.zenrinor.launcher.AppInfo;

public class AppItem implements SearchItem {

    public String title;
    public Bitmap icon;
    public Intent intent;

    public AppItem(AppInfo item) {
        this.title = item.title;
        this.icon = item.iconBitmap;
        this.intent = item.getIntent();
    }

    @Override
    public int getType() {
        return 1;
    }
}
