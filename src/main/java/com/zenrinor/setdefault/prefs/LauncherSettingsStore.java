package com.zenrinor.setdefault.prefs;

import android.content.Context;

/**
 * On/off flags of the set-default screens, read from the same file as LauncherPrefs.
 * getInstance() returns the store that getInstance(Context) made last.
 */
public class LauncherSettingsStore {

    private static LauncherSettingsStore sInstance;

    private final Context mContext;

    private LauncherSettingsStore(Context context) {
        mContext = context;
    }

    public static LauncherSettingsStore getInstance(Context context) {
        sInstance = new LauncherSettingsStore(context.getApplicationContext());
        return sInstance;
    }

    public static LauncherSettingsStore getInstance() {
        return sInstance;
    }

    public StateFlag getFlag(String name) {
        return new StateFlag(mContext.getSharedPreferences(LauncherPrefs.PREFS_NAME, Context.MODE_PRIVATE), name);
    }
}
