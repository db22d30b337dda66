/*
 * Thin wrappers over the default SharedPreferences for a context. The typed getters read a key and
 * fall back to the caller's default, and each setter opens an editor, writes one key and commits
 * synchronously. The wallpaper display mode is stored as a string and parsed back to an int, and a
 * boolean key reports whether the simple locker is turned on.
 */
package com.zenrinor.launcher.battery.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.zenrinor.launcher.LauncherApp;

public class PrefsHelper {
	private static final String PREF_KEY = LauncherApp.getPreferencesName();
	public static int getInt2(Context context, String key, int defValue) {
		return getPrefs(context).getInt(key, defValue);
	};
	
	public static long getLong2(Context context, String key, long defValue) {
		return getPrefs(context).getLong(key, defValue);
	};
	
	/**
	 * Every reader and writer goes through here, so all keys live in the context's default
	 * preferences file.
	 */
	public static SharedPreferences getPrefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	public static String getString2(Context context, String key, String defValue) {
		return getPrefs(context).getString(key, defValue);
	};
	
	/**
	 * Stored as a string so that getWallpaperDisplay can read it with getString; for example, 2 is
	 * written as "2".
	 */
	public static void setWallpaperDisplay(Context context,int value) {
		putString(context, "pref_wallpaper_display_key", String.valueOf(value));
	}
	
	public static boolean getBoolean2(Context context, String key, boolean defValue) {
		return getPrefs(context).getBoolean(key, defValue);
	};
	
	public static Editor getEditor(Context context) {
		return getPrefs(context).edit();
	};
	
	/**
	 * commit() is synchronous, so the value is persisted before this method returns.
	 */
	public static void putInt(Context context, String key, int value) {
		Editor editor = getEditor(context);
		editor.putInt(key, value);
		editor.commit();
	}
	
	public static void putLong(Context context, String key, long value) {
		Editor editor = getEditor(context);
		editor.putLong(key, value);
		editor.commit();
	}
	
	/**
	 * Unlike the other setters, this one does nothing when context is null.
	 */
	public static void putString(Context context, String key, String value) {
		if (context != null) {
			Editor editor = getEditor(context);
			editor.putString(key, value);
			editor.commit();
		}
	}
	
	public static void putBoolean(Context context, String key, boolean value) {
		Editor editor = getEditor(context);
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	public static boolean isSimpleLockerOpen(Context context) {
		return getBoolean2(context, "simple_locker_open_key", false);
	}
	
	/**
	 * Falls back to "0" when the key is unset; a stored string that is not a number makes parseInt
	 * throw NumberFormatException.
	 */
	public static int getWallpaperDisplay(Context context) {
		String defDisplayValue = "0";
		return Integer.parseInt(getString2(context, "pref_wallpaper_display_key", defDisplayValue));
	}
}
