/*
 * Shows a confirmation dialog whose OK button restores launcher settings to defaults and restarts
 * the launcher; Cancel or a tap outside only closes it. resetAll looks up the launcher and opens
 * an editor on the launcher's private preferences file, storing both in fields, then calls
 * resetPreferences and then restartLauncher, since both read those fields. resetPreferences writes
 * defaults into several stores: LauncherPreferences, that private file, the default shared
 * preferences, PrefsHelper, and singletons for search history, lockouts, notifications and
 * weather.
 */
package com.zenrinor.launcher.preference;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AlertDialog.Builder;
import android.view.Window;

import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.ZenriNor;
import com.zenrinor.launcher.Launcher;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.LauncherDefaults;
import com.zenrinor.launcher.LauncherUtils;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.battery.util.PrefsHelper;
import com.zenrinor.launcher.hideapps.PasswordErrorLimiter;
import com.zenrinor.launcher.lockapp.lockout.LockoutManager;
import com.zenrinor.launcher.notification.push.NotificationSettings;
import com.zenrinor.launcher.search.HistoryStore;
import com.zenrinor.launcher.weather.WeatherModel;
import com.zenrinor.launcher.weather.api.model.City;

import java.util.ArrayList;
import java.util.HashMap;

public class ResetLauncherDialog extends DialogFragment {

    private final static String TAG = "m";
    private Launcher mLauncher;
    private Editor mEditor;

    /**
     * Entry point from the OK button. The fields must be set here first, because resetPreferences
     * writes through mEditor and restartLauncher calls recreate on mLauncher.
     */
    private void resetAll() {
        mLauncher = LauncherApp.getInstance().getLauncher();
        // mEditor writes only to the file named by getPreferencesName(); the scroll-effect and
        // wallpaper-time values further down go to the default shared preferences instead, which
        // is a separate file.
        SharedPreferences sharedPrefs = mLauncher.getSharedPreferences(LauncherApp.getPreferencesName(), Context.MODE_PRIVATE);
        mEditor = sharedPrefs.edit();
        resetPreferences();
        restartLauncher();
    }

    private void logSettingEvent(String eventName, String value) {
        AnalyticsTracker.sendEvent("setting", eventName, value);
    }

    /**
     * Clears app state, the device profile and model data, closes the hosting activity, then
     * restarts the application and recreates the launcher captured in resetAll.
     */
    private void restartLauncher() {
        LauncherApp.getInstance().resetState();
        LauncherApp.getInstance().getLauncher().resetDeviceProfile();
        LauncherApp.getInstance().getModel().reload();
        getActivity().finish();

        ZenriNor.restartApplication();
        mLauncher.recreate();
    }

    private void resetPreferences() {
        LauncherPreferences pref = LauncherPreferences.getInstance();
        pref.setAllAppsScrollEffect("");
        mLauncher.setRecordGesture(true);

        pref.setDoubleTapSleep(true);

        pref.setFullscreenMode(true);
        // The status bar is shown again only when it was hidden, so an already visible bar gets no
        // extra call.
        if (pref.isHideStatusBar()) {
            pref.setHideStatusBar(false);
            LauncherUtils.showStatusBar(getActivity());
        }

        HistoryStore.getInstance(getActivity()).clearHistory();

        pref.setHotWordAutoDownload(LauncherDefaults.HOT_WORD_KEY, false);

        pref.setPushEnabled(LauncherDefaults.PUSH_KEY, false);
        pref.setShowIconBadge(true);
        pref.setQuickAccessEnabled(true);

        LauncherApp.getInstance().getLauncher().getSearchBar().updateStyle(false);

        LauncherPreferences.getInstance().setLayoutLocked(false);
        LauncherPreferences.getInstance().setBackgroundPlate(false);
        LauncherApp.getInstance().getThemeManager().resetToDefault();
        // Stores element 1 of pref_scroll_effect_values, so that array needs at least two entries
        // or this throws ArrayIndexOutOfBoundsException.
        PreferenceManager.getDefaultSharedPreferences(this.getActivity().getApplicationContext()).edit().putString("pref_scroll_effect", this.getResources().getStringArray(R.array.pref_scroll_effect_values)[1]).commit();

        pref.setQuickAccessItem(LauncherDefaults.QUICK_ACCESS_KEY, true);
        // quickAccessEventTrigger stays empty, so the analytics label built below starts as
        // "screen,", gains "grid," and "text,", and is logged as "screen,grid,text,weather".
        String quickAccessEventTrigger = "";

        // screen settings begin
        String screensEventTrigger = quickAccessEventTrigger + "screen" + ",";

        pref.setDailyWallpaperSource("");
        pref.setOnlyWifiEnabled(false);

        // init runs before the setters, both on this limiter and on the LockoutManager below; the
        // error count, start time and threshold are then all zeroed.
        PasswordErrorLimiter errorLimiter = PasswordErrorLimiter.getInstance();
        errorLimiter.init(getActivity());
        errorLimiter.setErrorCount(0);
        errorLimiter.setErrorStartTime(0L);
        errorLimiter.setThresholdTime(0L);

        pref.setLockDynamic(false);
        pref.setLockDynamicEffect(0);
        pref.setLockPresetId("");
        pref.setLockPresetSource("");
        pref.setShowTrigger(true);
        pref.setShowTriggerAnimation(true);

        LockoutManager lockoutManager = LockoutManager.getInstance();
        lockoutManager.init(getActivity());
        lockoutManager.setThresholdTime(0L);
        lockoutManager.setErrorStartTime(0L);
        lockoutManager.setErrorCount(0);

        LauncherApp.getInstance().setNotificationBadgeEnabled(true);

        NotificationSettings.getInstance(this.getActivity()).resetToDefaults(this.getActivity());
        mEditor.remove("message_manager_config_initialized").commit();
        pref.setOnlyShowEnabledNotifications(false);

        LauncherPreferences.getInstance().resetAppLock(getActivity());
        LauncherPreferences.getInstance().resetHideApps(getActivity());

        // hidden app settings
        pref.setHideAppsPatternMode(Boolean.valueOf(true));
        pref.setHideAppsPasswordChangeTime(0L);
        pref.setHideAppsPasswordEnabled(Boolean.valueOf(false));
        pref.setHideAppsGuideEnabled(Boolean.valueOf(true));
        pref.setHideAppsTranslucentButton(Boolean.valueOf(true));

        // Stores index 3 of pref_auto_change_wallpaper_time_values, so that array needs at least
        // four entries.
        PreferenceManager.getDefaultSharedPreferences(this.getActivity().getApplicationContext()).edit().putString("pref_select_time", this.getResources().getStringArray(R.array.pref_auto_change_wallpaper_time_values)[3]).commit();

        // simple_locker_open_key is the same key SmartLockerSettingsFragment writes when its
        // switch changes.
        PrefsHelper.putBoolean(this.getActivity(), "settings_battery_lock_key", true);
        PrefsHelper.putBoolean(this.getActivity(), "simple_locker_open_key", true);

        LauncherUtils.setPermissionState(this.getActivity(), LauncherUtils.getPermissionKey(this.getActivity()), 2);

        pref.setDesktopGridSize(new Point(LauncherDefaults.GRID_COLUMNS, LauncherDefaults.GRID_ROWS), true);
        screensEventTrigger = screensEventTrigger + "grid" + ",";
        pref.setIconSizeScale(1.0F);
        // Each editor write here is followed by commit(), which writes synchronously before the
        // next line runs.
        mEditor.putInt("seekbar_icon_size_progress", 6).commit();
        pref.setIconTextSizeScale(1.0F);
        pref.setIconLabelVisible(true);
        pref.setWorkspaceWrap(true);
        pref.setWorkspaceNotificationBadge(true);
        pref.setWorkspaceHorizontalPadding(LauncherDefaults.HORIZONTAL_PADDING);
        pref.setWorkspaceVerticalPadding((int) LauncherDefaults.VERTICAL_PADDING);
        pref.setShowIconBadge(true);
        pref.setIconTextColor(-1);
        mEditor.putInt("text_typeface", 0).commit();

        mEditor.putInt("seekbar_font_size_progress", 2).commit();

        mEditor.putInt("current_color_selected", R.id.select_one_one).commit();

        mEditor.putInt("color_view_fill_paint_color", 0xf7f7f7).commit();

        mEditor.putInt("color_view_stroke_paint_color", 0xc6c6c6).commit();

        screensEventTrigger = screensEventTrigger + "text" + ",";
        // screen settings end

        // weather begin
        mEditor.remove("status").commit();
        mEditor.remove("isCelsius").commit();
        mEditor.remove("current_city").commit();
        mEditor.remove("res_id").commit();
        mEditor.remove("temp_temperature").commit();
        mEditor.remove("city_list").commit();

        // The city list is rebuilt to hold one current-city entry with id __current_city and the
        // localized name. The same object is then passed to both setCities and addCity.
        ArrayList<City> cities = new ArrayList<City>();
        City city = new City.CityBuilder().build();
        city.setId("__current_city");
        city.setName(getString(R.string.weather_current_city));
        city.lat = -1000;
        city.lon = -1000;
        cities.add(city);

        WeatherModel.getInstance().setCities(cities);
        WeatherModel.getInstance().addCity(city);
        // The per-city weather map is replaced with an empty one before updateWeather is asked for
        // that city.
        WeatherModel.getInstance().mCityWeathers = new HashMap<>();
        WeatherModel.getInstance().updateWeather(city.getId());

        logSettingEvent("launcher_setting_reset", screensEventTrigger + "weather");
        // weather end
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Builder builder = new Builder(getActivity());
        builder.setMessage(R.string.reset_home_screen_des);
        // The dialog is dismissed before resetAll runs. The whole reset then runs synchronously
        // inside this click callback.
        builder.setPositiveButton(R.string.theme_dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                resetAll();
            }
        });
        builder.setNegativeButton(R.string.theme_dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        // An outside tap closes the dialog with the same effect as Cancel: nothing is reset.
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.DialogWindowAnim);
        return dialog;
    }
}
