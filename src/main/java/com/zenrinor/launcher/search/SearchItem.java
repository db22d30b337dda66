/*
 * Holds one search hit's label, package, class, icon path, component key and bitmap as public
 * fields; hashCode combines only label, packageName and componentKey, with 31 as multiplier and 0
 * for null.
 */
package com.zenrinor.launcher.search;

import android.graphics.Bitmap;

public class SearchItem {
    public String label;
    public String packageName;
    public String className;
    public String iconPath;
    public String componentKey;
    public Bitmap iconBitmap;

    @Override
    public int hashCode() {
        int hash = 1;
        hash = 31 * hash + (label == null ?  0 :label.hashCode());
        hash = 31 * hash + (packageName == null ?  0 :packageName.hashCode());
        hash = 31 * hash + (componentKey == null ?  0 :componentKey.hashCode());
        return hash;
    }
}
