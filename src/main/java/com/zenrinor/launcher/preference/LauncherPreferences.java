package com.zenrinor.launcher.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;

import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.LauncherDefaults;

/**
 * The launcher's settings, kept in the preferences file named by LauncherApp.
 */
public class LauncherPreferences {
    private static final String KEY_GRID_COLUMNS = "desktop_grid_columns";
    private static final String KEY_GRID_ROWS = "desktop_grid_rows";
    private static final String KEY_VERTICAL_ALL_APPS = "vertical_all_apps";
    private static final String KEY_SCROLL_TO_TOP = "all_apps_scroll_to_top";
    private static final String KEY_LAYOUT_LOCKED = "layout_locked";
    private static final String KEY_CUSTOM_LONG_PRESS = "custom_long_press";

    private static LauncherPreferences sInstance;

    public static synchronized LauncherPreferences getInstance() {
        if (sInstance == null) {
            sInstance = new LauncherPreferences();
        }
        return sInstance;
    }

    private SharedPreferences prefs() {
        return LauncherApp.getInstance().getContext()
                .getSharedPreferences(LauncherApp.getPreferencesName(), Context.MODE_PRIVATE);
    }

    /** Columns (x) and rows (y) of a desktop page; 4 x 5 until one is set. */
    public Point getDesktopGridSize() {
        SharedPreferences p = prefs();
        return new Point(p.getInt(KEY_GRID_COLUMNS, LauncherDefaults.GRID_COLUMNS),
                p.getInt(KEY_GRID_ROWS, LauncherDefaults.GRID_ROWS));
    }

    /** Stores the grid; commit writes it at once, else it is applied in the background. */
    public void setDesktopGridSize(Point size, boolean commit) {
        SharedPreferences.Editor e = prefs().edit()
                .putInt(KEY_GRID_COLUMNS, size.x).putInt(KEY_GRID_ROWS, size.y);
        if (commit) {
            e.commit();
        } else {
            e.apply();
        }
    }

    /** The drawer is an A-Z list (true, the default) or pages of icons. */
    public boolean isVerticalAllApps() {
        return prefs().getBoolean(KEY_VERTICAL_ALL_APPS, true);
    }

    /** The drawer's list goes back to its top the next time it is shown. */
    public boolean shouldScrollToTop() {
        return prefs().getBoolean(KEY_SCROLL_TO_TOP, false);
    }

    public void setShouldScrollToTop(boolean scrollToTop) {
        prefs().edit().putBoolean(KEY_SCROLL_TO_TOP, scrollToTop).apply();
    }

    /** A locked layout keeps apps from being put on the desktop. */
    public boolean isLayoutLocked() {
        return prefs().getBoolean(KEY_LAYOUT_LOCKED, false);
    }

    public void setLayoutLocked(boolean locked) {
        prefs().edit().putBoolean(KEY_LAYOUT_LOCKED, locked).apply();
    }

    /** Icons use their own long-press time instead of the system's. */
    public boolean isCustomLongPressEnabled() {
        return prefs().getBoolean(KEY_CUSTOM_LONG_PRESS, false);
    }

    // Tools
    public long getLong(String key) {
        return prefs().getLong(key, 0L);
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }
}
