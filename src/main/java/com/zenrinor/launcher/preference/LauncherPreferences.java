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

    // PINs and lock settings (hidden apps and app lock)
    private static final String KEY_HIDE_APPS_PASSWORD = "hide_apps_password";
    private static final String KEY_HIDE_APPS_PASSWORD_ENABLED = "hide_apps_password_enabled";
    private static final String KEY_APP_LOCK_PASSWORD = "app_lock_password";
    private static final String KEY_APP_LOCK_ENABLED = "app_lock_enabled";
    private static final String KEY_SECURITY_ANSWER = "security_question_answer";
    private static final String KEY_SECURITY_INDEX = "security_question_index";
    private static final String KEY_SECURITY_SETTING_SHOWN = "security_setting_shown";
    private static final String KEY_SET_PASSWORD_TIP = "show_set_password_tip";
    private static final String KEY_SET_PASSWORD_DIALOG = "set_password_dialog_enabled";

    /** The hidden-apps PIN (four digits), empty until one is set. */
    public String getHideAppsPassword() {
        return prefs().getString(KEY_HIDE_APPS_PASSWORD, "");
    }

    public void setHideAppsPassword(String password) {
        prefs().edit().putString(KEY_HIDE_APPS_PASSWORD, password).apply();
    }

    /** The hidden-apps panel asks for the PIN first. */
    public boolean isHideAppsPasswordEnabled() {
        return prefs().getBoolean(KEY_HIDE_APPS_PASSWORD_ENABLED, false);
    }

    public void setHideAppsPasswordEnabled(boolean enabled) {
        prefs().edit().putBoolean(KEY_HIDE_APPS_PASSWORD_ENABLED, enabled).apply();
    }

    /** The app-lock PIN (four digits), empty until one is set. */
    public String getAppLockPassword() {
        return prefs().getString(KEY_APP_LOCK_PASSWORD, "");
    }

    public void setLockPassword(String password) {
        prefs().edit().putString(KEY_APP_LOCK_PASSWORD, password).apply();
    }

    public boolean isAppLockEnabled() {
        return prefs().getBoolean(KEY_APP_LOCK_ENABLED, false);
    }

    public void setAppLockEnabled(boolean enabled) {
        prefs().edit().putBoolean(KEY_APP_LOCK_ENABLED, enabled).apply();
    }

    /** The answer to the security question, empty until one is saved. */
    public String getSecurityQuestionAnswer() {
        return prefs().getString(KEY_SECURITY_ANSWER, "");
    }

    public void setSecurityQuestionAnswer(String answer) {
        prefs().edit().putString(KEY_SECURITY_ANSWER, answer).apply();
    }

    /** The chosen security question, -1 until one is saved. */
    public int getSecurityQuestionIndex() {
        return prefs().getInt(KEY_SECURITY_INDEX, -1);
    }

    public void setSecurityQuestionIndex(int index) {
        prefs().edit().putInt(KEY_SECURITY_INDEX, index).apply();
    }

    public void setSecuritySettingShown(boolean shown) {
        prefs().edit().putBoolean(KEY_SECURITY_SETTING_SHOWN, shown).apply();
    }

    /** The app-lock manager's one-time "set a password" tip. */
    public boolean shouldShowSetPasswordTip() {
        return prefs().getBoolean(KEY_SET_PASSWORD_TIP, true);
    }

    public void setShowSetPasswordTip(boolean show) {
        prefs().edit().putBoolean(KEY_SET_PASSWORD_TIP, show).apply();
    }

    /** The app-lock set-password screen's one-time confirm dialog on back. */
    public boolean isSetPasswordDialogEnabled() {
        return prefs().getBoolean(KEY_SET_PASSWORD_DIALOG, true);
    }

    public void setSetPasswordDialogEnabled(boolean enabled) {
        prefs().edit().putBoolean(KEY_SET_PASSWORD_DIALOG, enabled).apply();
    }

    // Themes

    /** Set when a theme is applied: whether its apply ends with the switch-result panel. */
    public void setThemeApplyFlag(boolean postAction) {
        prefs().edit().putBoolean("theme_apply_flag", postAction).apply();
    }

    /** Whether the installed themes' wallpapers were copied to the local wallpapers (once). */
    public boolean isThemeWallpaperImported() {
        return prefs().getBoolean("theme_wallpaper_imported", false);
    }

    public void setThemeWallpaperImported(boolean imported) {
        prefs().edit().putBoolean("theme_wallpaper_imported", imported).apply();
    }

    // Tools
    public long getLong(String key) {
        return prefs().getLong(key, 0L);
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    // Fonts
    private static final String KEY_FONT_PATH = "font_path";

    /** The launcher's font file, or "DEFAULT_FONT" (also when none was chosen). */
    public String getFontPath() {
        return prefs().getString(KEY_FONT_PATH, "DEFAULT_FONT");
    }

    public void setFontPath(String path) {
        prefs().edit().putString(KEY_FONT_PATH, path).commit();
    }

    // Settings
    public boolean isSearchBarEnabled() {
        return prefs().getBoolean("search_bar_enabled", true);
    }

    public void setSearchBarEnabled(boolean enabled) {
        prefs().edit().putBoolean("search_bar_enabled", enabled).apply();
    }

    /** A newly installed app gets an icon on the desktop. */
    public boolean isAddDesktopShortcutEnabled() {
        return prefs().getBoolean("add_desktop_shortcut", true);
    }

    public void setAddDesktopShortcutEnabled(boolean enabled) {
        prefs().edit().putBoolean("add_desktop_shortcut", enabled).apply();
    }

    public boolean isAutoWallpaperEnabled() {
        return prefs().getBoolean("auto_wallpaper", false);
    }

    public void setAutoWallpaperEnabled(boolean enabled) {
        prefs().edit().putBoolean("auto_wallpaper", enabled).apply();
    }

    /** The automatic wallpaper changes only over Wi-Fi. */
    public boolean isOnlyWifiEnabled() {
        return prefs().getBoolean("auto_wallpaper_only_wifi", false);
    }

    public void setOnlyWifiEnabled(boolean enabled) {
        prefs().edit().putBoolean("auto_wallpaper_only_wifi", enabled).apply();
    }

    public void setLastWallpaperChangeTime(long time) {
        prefs().edit().putLong("last_wallpaper_change_time", time).apply();
    }

    public boolean isBlurEnabled() {
        return prefs().getBoolean("wallpaper_blur", false);
    }

    public void setBlurEnabled(boolean enabled) {
        prefs().edit().putBoolean("wallpaper_blur", enabled).apply();
    }

    /** Columns of an open folder: 3 until one is set. */
    public int getGridNumber() {
        return prefs().getInt("folder_grid_number", 3);
    }

    public void setGridNumber(int columns, boolean commit) {
        SharedPreferences.Editor e = prefs().edit().putInt("folder_grid_number", columns);
        if (commit) {
            e.commit();
        } else {
            e.apply();
        }
    }

    public void setRateUsDone(boolean done) {
        prefs().edit().putBoolean("rate_us_done", done).apply();
    }

    /** The version code seen at the first update check, -1 before it. */
    public int getSavedVersionCode() {
        return prefs().getInt("saved_version_code", -1);
    }

    public void setSavedVersionCode(int versionCode) {
        prefs().edit().putInt("saved_version_code", versionCode).apply();
    }

    // Hub: weather, search page, store, notifications
    /** The weather screen's animated backgrounds (the drawer's switch); on until switched off. */
    public boolean isWeatherAnimEnabled() {
        return prefs().getBoolean("weather_anim_enabled", true);
    }

    public void setWeatherAnimEnabled(boolean enabled) {
        prefs().edit().putBoolean("weather_anim_enabled", enabled).apply();
    }

    /** The apps last opened from the search page, as JSON (the search page shows them). */
    public String getRecentApps() {
        return prefs().getString("search_recent_apps", "");
    }

    public void setRecentApps(String json) {
        prefs().edit().putString("search_recent_apps", json).apply();
    }

    public int getInt(String key) {
        return prefs().getInt(key, 0);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    /** New themes not yet seen in the store. */
    public void setNewThemeCount(int count) {
        prefs().edit().putInt("new_theme_count", count).apply();
    }

    public void setThemeStoreRunning(boolean running) {
        prefs().edit().putBoolean("theme_store_running", running).apply();
    }

    public void setLastPage(int page) {
        prefs().edit().putInt("wallpaper_last_page", page).apply();
    }

    public void setInWallpaperPage(boolean inPage) {
        prefs().edit().putBoolean("in_wallpaper_page", inPage).apply();
    }

    // Launcher menu, search bar, gestures
    /** New themes not yet seen in the store (the store sets the count; the menu shows a dot). */
    public int getThemeUpdateCount() {
        return prefs().getInt("new_theme_count", 0);
    }

    /** New wallpapers not yet seen in the store. */
    public int getWallpaperUpdateCount() {
        return prefs().getInt("new_wallpaper_count", 0);
    }

    /** Gesture key to action name, as JSON; every gesture has an entry. */
    public String getGestureActions() {
        return prefs().getString("gesture_actions", "{\"pref_swipe_up\":\"no_gesture\","
                + "\"pref_swipe_down\":\"open_search\",\"pref_long_press\":\"no_gesture\","
                + "\"pref_pinch_out\":\"no_gesture\",\"pref_pinch_in\":\"eidt_screens\","
                + "\"pref_two_swipe_up\":\"no_gesture\",\"pref_two_swipe_down\":\"no_gesture\","
                + "\"pref_double_tap\":\"no_gesture\"}");
    }

    public void setGestureActions(String json) {
        prefs().edit().putString("gesture_actions", json).apply();
    }

    /** Gesture key to the app or shortcut it starts (a flattened component), as JSON; null until one is picked. */
    public String getGestureActionTargets() {
        return prefs().getString("gesture_action_targets", null);
    }

    public void setGestureActionTargets(String json) {
        prefs().edit().putString("gesture_action_targets", json).apply();
    }

    public void setHotWordsUpdateTime(long time) {
        prefs().edit().putLong("hot_words_update_time", time).apply();
    }
}
