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
}
