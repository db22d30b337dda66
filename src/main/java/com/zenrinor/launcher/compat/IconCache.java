/*
 * A process-wide singleton built on the application context, so a caller's activity is not held.
 * getLastTime returns the user's serial number from UserManager, and getUserLabel is that same
 * number written in decimal.
 */
package com.zenrinor.launcher.compat;

import android.content.Context;
import android.os.UserManager;

/**
 * Per-user look-ups: the user's serial number (what comparators order users by) and its label.
 */
public class IconCache {
    private static IconCache sInstance;
    private final UserManager userManager;

    private IconCache(Context context) {
        userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
    }

    public static synchronized IconCache getInstance(Context context) {
        if (sInstance == null) {
            // The application context is used so the singleton outlives any activity passed in.
            sInstance = new IconCache(context.getApplicationContext());
        }
        return sInstance;
    }

    public long getLastTime(UserHandleWrapper user) {
        return userManager.getSerialNumberForUser(user.getUser());
    }

    public String getUserLabel(UserHandleWrapper user) {
        return String.valueOf(getLastTime(user));
    }
}
