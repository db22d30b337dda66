/*
 * A launcher item that describes a package, with its icon, enabled flag, name and description. The
 * constructor is package-private, so only code in this package creates one.
 */
package com.zenrinor.launcher.model;

import android.graphics.Bitmap;

import com.zenrinor.launcher.ItemInfo;

import java.util.Arrays;

/**
 * 启动内应用程序
 */
public class PackageItemInfo extends ItemInfo {

    public Bitmap icon;
    public boolean isEnabled;
    public String packageName;
    public String description;

    int sourceType = 0;

    PackageItemInfo(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the contents of dropPos rather than the array's identity.
        return "PackageItemInfo(title=" + this.title + " id=" + this.id
                + " type=" + this.itemType + " container=" + this.container + " screen=" + this.screenId
                + " cellX=" + this.cellX + " cellY=" + this.cellY + " spanX=" + this.spanX
                + " spanY=" + this.spanY + " dropPos=" + Arrays.toString(this.dropPos)
                + " user=" + this.user + ")";
    }
}
