/*
 * Writes strings into the private "setdefault" preferences file, which LauncherSettingsStore reads
 * through PREFS_NAME; every getInstance call builds a new wrapper on the application context.
 */
package com.zenrinor.setdefault.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values the set-default screens save, in the "setdefault" preferences file.
 */
public class LauncherPrefs {

    static final String PREFS_NAME = "setdefault";

    private final SharedPreferences mPrefs;

    private LauncherPrefs(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static LauncherPrefs getInstance(Context context) {
        return new LauncherPrefs(context.getApplicationContext());
    }

    public void put(String key, String value) {
        // apply() changes the in-memory copy at once and writes to disk later.
        mPrefs.edit().putString(key, value).apply();
    }
}
