/*
 * Keeps one process-wide instance built from the application context, so the comparators it holds
 * don't keep an activity alive; it sorts lists that callers own, in place.
 */
package com.zenrinor.launcher.sort;

import android.content.Context;

import com.zenrinor.launcher.AppInfo;
import com.zenrinor.launcher.model.AppComparators;

import java.util.Collections;
import java.util.List;

/**
 * Sorts app lists the way the drawer does: by label, letters and digits first (AppComparators).
 */
public class AppSorter {
    private static AppSorter sInstance;

    private final AppComparators mComparators;

    private AppSorter(Context context) {
        mComparators = new AppComparators(context.getApplicationContext());
    }

    /**
     * Synchronized, so concurrent first calls create only one instance; the context passed in on
     * later calls is ignored.
     */
    public static synchronized AppSorter getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppSorter(context);
        }
        return sInstance;
    }

    /**
     * Sorts the given list in place, and only one sort runs through this instance at a time.
     */
    public synchronized void sort(List<AppInfo> apps) {
        Collections.sort(apps, mComparators.getAppComparator());
    }
}
