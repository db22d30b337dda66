/*
 * Process-wide holder of three notification switches read from the default SharedPreferences.
 * getInstance creates the single instance and loads the preferences once; later reads come from
 * memory. The two setters change only the in-memory flag, cancel the matching notification when
 * switched off and log an analytics event. Only resetToDefaults writes the preferences.
 */
package com.zenrinor.launcher.notification.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zenrinor.analyticsutil.AnalyticsTracker;

public class NotificationSettings {

    private static NotificationSettings instance;

    private boolean memoryCleanEnabled;
    private boolean weatherEnabled;
    private boolean toolsEnabled;

    private NotificationSettings() {
    }

    /**
     * The context is used only on the first call, to load preferences; later calls ignore it.
     */
    public static NotificationSettings getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationSettings();
            instance.loadPreferences(context);
        }
        return instance;
    }

    public void setMessagePushEnabled(Context context, boolean enabled) {
        memoryCleanEnabled = enabled;
        if (!enabled) {
            NotificationUtils.cancelSpeedupNotification(context);
        }

        AnalyticsTracker.track("widgets_speedup", "message_push_enabled", enabled + "");
    }

    public boolean isMemoryCleanEnabled() {
        return memoryCleanEnabled;
    }

    public void loadPreferences(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // These defaults match resetToDefaults: memory clean and tools on, weather off.
        memoryCleanEnabled = preferences.getBoolean("pref_notification_memory_clean", true);
        weatherEnabled = preferences.getBoolean("pref_notification_weather", false);
        toolsEnabled = preferences.getBoolean("pref_notification_tools", true);

    }

    public void setWeatherPushEnabled(Context context, boolean enabled) {
        weatherEnabled = enabled;
        if (!enabled) {
            NotificationUtils.cancelWeatherNotification(context);
        }

        AnalyticsTracker.track("weather", "message_push_enabled", enabled + "");
    }

    public boolean isToolsEnabled() {
        return toolsEnabled;
    }

    public boolean isWeatherEnabled() {
        return weatherEnabled;
    }

    public void resetToDefaults(Context context) {
        memoryCleanEnabled = true;
        weatherEnabled = false;
        toolsEnabled = true;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("pref_notification_memory_clean", true);
        editor.putBoolean("pref_notification_weather", false);
        editor.putBoolean("pref_notification_tools", true);
        // commit writes synchronously, so the defaults are stored before this returns.
        editor.commit();
    }
}
