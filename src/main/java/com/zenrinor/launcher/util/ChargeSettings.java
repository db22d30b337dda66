package com.zenrinor.launcher.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.battery.util.PrefsHelper;

import java.util.Set;

/**
 * Static access to a preferences file: the launcher's own (LauncherApp.getPreferencesName())
 * unless a file is named.
 */
public final class ChargeSettings {
    private static final String KEY_CHARGE_SETTING_CHANGED = "charge_setting_changed";

    private ChargeSettings() {
    }

    private static SharedPreferences prefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs(Context context) {
        return prefs(context, LauncherApp.getPreferencesName());
    }

    public static String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    /** A String of the named preferences file (the search page's web history). */
    public static String getString(Context context, String name, String key, String def) {
        return prefs(context, name).getString(key, def);
    }

    public static int getInt(Context context, String name, String key, int def) {
        return prefs(context, name).getInt(key, def);
    }

    public static boolean getBoolean(Context context, String name, String key, boolean def) {
        return prefs(context, name).getBoolean(key, def);
    }

    public static Set<String> getStringSet(Context context, String key) {
        return prefs(context).getStringSet(key, null);
    }

    public static void putStringSet(Context context, String key, Set<String> value) {
        prefs(context).edit().putStringSet(key, value).apply();
    }

    public static void put(Context context, String key, Object value) {
        put(context, LauncherApp.getPreferencesName(), key, value);
    }

    /** Stores a String, Integer, Long, Boolean or Float under its own type. */
    public static void put(Context context, String name, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context, name).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    /** The lock-screen switches have been set up (their keys exist in PrefsHelper's file). */
    public static boolean isLockerConfigured(Context context) {
        SharedPreferences p = PrefsHelper.getPrefs(context);
        return p.contains("simple_locker_open_key") || p.contains("settings_battery_lock_key");
    }

    /** The user changed the lock-screen switches himself, so remote values don't override them. */
    public static boolean isLockerUserSet(Context context) {
        return prefs(context).getBoolean(KEY_CHARGE_SETTING_CHANGED, false);
    }

    // Smart lock screen

    public static boolean getBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public static void setBoolean(Context context, String key, Boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /** The lock screen shown on screen off: switched on in the settings (or by remote config). */
    public static boolean isSimpleLockEnabled(Context context) {
        return PrefsHelper.isSimpleLockerOpen(context);
    }

    /** The lock screen shown while charging. */
    public static boolean isBatteryLockEnabled(Context context) {
        return PrefsHelper.getBoolean2(context, "settings_battery_lock_key", false);
    }

    /** The simple lock's delay from remote config ("f_lc_d", hours after install) has run out. */
    public static boolean isSimpleLockAvailable(Context context) {
        return isDelayOver(context, getInt(context, "f_lc_d", -1));
    }

    /** The battery lock's delay from remote config ("f_bl_d", hours after install) has run out. */
    public static boolean isBatteryLockAvailable(Context context) {
        return isDelayOver(context, getInt(context, "f_bl_d", -1));
    }

    /** A negative delay is the remote config's "not set": no delay. */
    private static boolean isDelayOver(Context context, int delayHours) {
        if (delayHours <= 0) {
            return true;
        }
        long installed;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            installed = 0;
        }
        return System.currentTimeMillis() - installed >= delayHours * 3600000L;
    }

    /** Marks the lock-screen switches as set by the user (read by isLockerUserSet). */
    public static void markChargeSettingChanged(Context context) {
        prefs(context).edit().putBoolean(KEY_CHARGE_SETTING_CHANGED, true).apply();
    }

    /** The lock screen while charging (settings_battery_lock_key). */
    public static void setSmartChargeEnabled(Context context, boolean enabled) {
        PrefsHelper.putBoolean(context, "settings_battery_lock_key", enabled);
    }

    /** The lock screen on screen off (simple_locker_open_key). */
    public static void setChargeLockerEnabled(Context context, boolean enabled) {
        PrefsHelper.putBoolean(context, "simple_locker_open_key", enabled);
    }

    // Tools
    public static long getLong(Context context, String name, String key, long def) {
        return prefs(context, name).getLong(key, def);
    }
}
