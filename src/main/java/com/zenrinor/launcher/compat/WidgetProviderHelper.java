/*
 * A process-wide singleton that keeps the application's PackageManager. The label comes from the
 * provider info's loadLabel, and the user is its profile wrapped in a UserHandleWrapper.
 */
package com.zenrinor.launcher.compat;

import android.content.Context;
import android.content.pm.PackageManager;

import com.zenrinor.launcher.LauncherAppWidgetProviderInfo;

/**
 * Reads the label and the user of an app widget provider.
 */
public class WidgetProviderHelper {
    private static WidgetProviderHelper sInstance;
    private final PackageManager packageManager;

    private WidgetProviderHelper(Context context) {
        packageManager = context.getPackageManager();
    }

    public static synchronized WidgetProviderHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WidgetProviderHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    public String getLabel(LauncherAppWidgetProviderInfo info) {
        return info.loadLabel(packageManager);
    }

    /** The profile the provider belongs to. */
    public UserHandleWrapper getUser(LauncherAppWidgetProviderInfo info) {
        // A new wrapper is made on each call, so compare the results with equals rather than ==.
        return new UserHandleWrapper(info.getProfile());
    }
}
