package com.zenrinor.launcher;

import android.content.ComponentName;

import java.util.ArrayList;

/**
 * The launchable apps the model loaded, sorted by title.
 */
public class AllAppsList {
    public final ArrayList<AppInfo> data = new ArrayList<>();

    public AppInfo findApp(ComponentName component) {
        for (AppInfo info : data) {
            if (info.componentName.equals(component)) {
                return info;
            }
        }
        return null;
    }
}
