/*
 * Posts and cancels the launcher's local notifications (high temperature, memory speedup, weather,
 * theme and wallpaper updates, set-default) and routes their clicks back into launcher screens and
 * tools. Temperature and speedup alerts share static flags, so while one is flagged as shown the
 * other is held back; each flag is cleared again only by its own time check. Timestamps and day
 * numbers in LauncherPreferences throttle them to at most one per window. handleNotificationClick
 * reads the payload type from a click intent, opens the matching screen or toggles a switch, and
 * logs an analytics event for it.
 */
package com.zenrinor.launcher.notification.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.Folder;
import com.zenrinor.launcher.Launcher;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.LauncherUtils;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.WidgetContainer;
import com.zenrinor.launcher.WidgetItemInfo;
import com.zenrinor.launcher.Workspace;
import com.zenrinor.launcher.preference.LauncherPreferences;
import com.zenrinor.launcher.preference.SettingsActivity;
import com.zenrinor.launcher.search.SearchPage;
import com.zenrinor.launcher.swidget.SpeedupWidget;
import com.zenrinor.launcher.swidget.speedup.TemperatureManager;
import com.zenrinor.launcher.swidget.switcher.DataRoamController;
import com.zenrinor.launcher.swidget.switcher.FlashlightController;
import com.zenrinor.launcher.swidget.switcher.WifiController;
import com.zenrinor.launcher.theme.ThemeOnlineActivity;
import com.zenrinor.launcher.theme.WallpaperOnlineActivity;
import com.zenrinor.launcher.tools.cpucooler.CpuScanActivity;
import com.zenrinor.launcher.tools.cpucooler.util.CoolerLauncher;
import com.zenrinor.launcher.weather.WeatherActivity;
import com.zenrinor.launcher.weather.WeatherModel;
import com.zenrinor.launcher.weather.WeatherUtils;
import com.zenrinor.launcher.weather.api.model.DayForecast;
import com.zenrinor.setdefault.DefaultLauncherResolver;

import java.lang.reflect.Method;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class NotificationUtils {

    /**
     * Three states: null after the daily check has passed, true once a speedup notification was
     * posted, false at start. Only true counts in hasPendingNotification.
     */
    private static Boolean speedupNotified = false;
    /**
     * Same three states as speedupNotified, driven by the 12-hour temperature window instead of
     * the day of the month.
     */
    private static Boolean temperatureNotified = false;
    /**
     * Starts as null, so the first removeSetDefaultNotification call always cancels; once false,
     * later calls return at once.
     */
    private static Boolean setDefaultPending;
    /**
     * Used only as the suffix of the set-default click analytics label, e.g. "set_default_0" while
     * it keeps its start value.
     */
    private static int setDefaultCount = 0;

    /**
     * Request code 0 with FLAG_CANCEL_CURRENT: a new PendingIntent that matches an earlier one
     * (same component and action) cancels the earlier one. A notification that is posted again
     * therefore disables the tap action of the one it replaces. Activity and broadcast intents
     * never collide because they are separate kinds.
     */
    private static PendingIntent createPendingIntent(Context context, Intent intent, boolean isActivity) {
        int flags = PendingIntent.FLAG_CANCEL_CURRENT;
        PendingIntent pendingIntent;
        if (isActivity) {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, flags);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, flags);
        }
        return pendingIntent;
    }

    /**
     * Set to false rather than null, so a later removeSetDefaultNotification becomes a no-op until
     * something sets it again.
     */
    public static void resetSetDefaultPending() {
        setDefaultPending = false;
    }

    public static void notifyHighTemperature(Context context) {
        float highestTemperatureC = TemperatureManager.getInstance(context).getCurrentTemperature();
        // Order matters: isTemperatureNotificationDue runs before hasPendingNotification and
        // clears temperatureNotified when 12 hours have passed, so the check can't be blocked by
        // its own old flag. A true speedup flag still blocks it. Threshold example: 38.4 passes,
        // 38.0 does not.
        if (highestTemperatureC > 38
                && NotificationUtils.isTemperatureNotificationDue()
                && NotificationUtils.hasPendingNotification() == false) {
            // The time is stored before posting, so a failed post still starts a new 12-hour wait.
            LauncherPreferences.getInstance().putLong("temperature_notification",
                    System.currentTimeMillis());
            // Truncates toward zero, so 38.9 is shown as 38 even though it passed the check as
            // over 38.
            int temperature = (int) highestTemperatureC;
            try {
                showTemperatureNotification(context, temperature);
                temperatureNotified = true;
                // The label is the local hour, e.g. "14:00".
                AnalyticsTracker.sendEvent("temperature", "message_push", getCurrentHour() + ":00");
            } catch (Exception ex) {
                Log.e(NotificationUtils.class.getSimpleName(), ex.getMessage(), ex);
            }
        }
    }

    public static void notifySpeedup(Context context, float percent) {
        // Returns early when memory cleaning is disabled, percent is 70 or below,
        // isSpeedupNotificationDue returns false (a true result also clears speedupNotified), or
        // any local notification is flagged.
        if (!NotificationSettings.getInstance(context).isMemoryCleanEnabled() || !(percent > 70)
                || isSpeedupNotificationDue() == false
                || NotificationUtils.hasPendingNotification() == true) {
            return;
        }
        // Only the day number is stored; isSpeedupNotificationDue compares against it, and, as
        // here, it is written before the post is tried.
        LauncherPreferences.getInstance().putInt("speedup_notification", getCurrentDayOfMonth());
        try {
            showSpeedupNotification(context, percent);
            // Once true, it blocks temperature alerts through hasPendingNotification until the
            // next day's speedup check clears it.
            speedupNotified = true;

            AnalyticsTracker.sendEvent("widgets_speedup", "message_push", getCurrentHour() + ":00");
        } catch (Exception ex) {
            Log.e(NotificationUtils.class.getSimpleName(), ex.getMessage(), ex);
        }
    }

    /**
     * Cancels by id with no tag, so it can't remove the tagged notifications posted by
     * showTemperatureNotification and showSpeedupNotification.
     */
    public static void cancelNotification(Context context, int id) {
        NotificationManager nmgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nmgr.cancel(id);
    }

    /**
     * The tag must match the one used in notify; the same id without the tag names a different
     * notification.
     */
    private static void cancelTaggedNotification(Context context, int id) {
        NotificationManager nmgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nmgr.cancel("FrontLPNotification", id);
    }

    /**
     * Does nothing unless both a launcher instance and a parsed payload exist; any failure while
     * getting the launcher is swallowed and leaves it null. Each handled type sends its own event,
     * and then every click also sends a shared notification_click event with the type and message
     * source.
     */
    public static void handleNotificationClick(Context context, Intent intent) {
        Launcher launcher = null;
        try {
            launcher = LauncherApp.getInstance().getLauncher();
        } catch (Exception e) {
        }

        NotificationPayload notificationPayload = NotificationPayload.fromIntent(intent);
        if (notificationPayload != null) {
            if (launcher != null) {

                String type = notificationPayload.getClickAction();
                Log.d(NotificationUtils.class.getSimpleName(), "type:" + type);

                if ("theme_update".equals(type)) {
                    startActivity(context, ThemeOnlineActivity.class);
                    AnalyticsTracker.sendEvent("notification", notificationPayload.getMessageId(), "click");
                } else if ("wallpaper_update".equals(type)) {
                    startActivity(context, WallpaperOnlineActivity.class);
                    AnalyticsTracker.sendEvent("notification", notificationPayload.getMessageId(), "click");
                } else if ("url".equals(type)) {
                    // For "url" the payload data is opened with ACTION_VIEW; an empty value opens
                    // nothing but still counts the click.
                    String uri = notificationPayload.getData();
                    if (!TextUtils.isEmpty(uri)) {
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                        viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        LauncherUtils.startActivitySafely(context, viewIntent);
                        Log.d(NotificationUtils.class.getSimpleName(), "data:" + uri);
                    }
                    AnalyticsTracker.sendEvent("notification", notificationPayload.getMessageId(), "click");
                } else if ("set_default".equals(type)) {
                    DefaultLauncherResolver.start(context);
                    resetSetDefaultPending();
                    // The label carries setDefaultCount.
                    AnalyticsTracker.sendEvent("setdefault", "click", "set_default_" + setDefaultCount);
                } else if ("weather".equals(type)) {
                    startActivity(context, WeatherActivity.class);
                    AnalyticsTracker.sendEvent("weather", "click", getCurrentHour() + ":00");
                } else if ("speedup".equals(type) || "tools_speedup".equals(type)) {
                    // Uses the first SpeedupWidget placed on the workspace: closes panels, snaps
                    // to the widget's page, clicks its first child view, then cancels the tagged
                    // speedup notification. If no such widget is placed, only the click event is
                    // sent.
                    ComponentName cn = new ComponentName(context, SpeedupWidget.class);
                    Workspace workspace = launcher.getWorkspace();
                    List<WidgetContainer> list = workspace.getWidgetsForProvider(cn);
                    if (list != null && !list.isEmpty()) {
                        if (workspace != null) {
                            Log.d(NotificationUtils.class.getSimpleName(), "found");
                            hideLauncherPanels(launcher);
                            final WidgetContainer widgetContainer = list.get(0);
                            // The container's tag is read as WidgetItemInfo to get the screen id,
                            // which is turned into a page index.
                            int page = workspace.getPageIndexForScreenId(((WidgetItemInfo) widgetContainer.getTag()).screenId);
                            workspace.snapToPage(page);
                            widgetContainer.getChildAt(0).callOnClick();
                            cancelSpeedupNotification(context);
                        }
                    }
                    AnalyticsTracker.sendEvent("widgets_speedup", "click", getCurrentHour() + ":00");
                } else if ("tools_search".equals(type)) {
                    final SearchPage searchPage = launcher.getSearchPage();
                    // Opens search only when it is hidden, so a second tap doesn't reopen or reset
                    // it.
                    boolean openSearch = !searchPage.isShown();
                    if (openSearch) {
                        hideLauncherPanels(launcher);
                        searchPage.showByClick();
                    }
                    AnalyticsTracker.sendEvent("notification_toolbar", "click", type);
                } else if ("tools_all_apps".equals(type)) {
                    Log.d(NotificationUtils.class.getSimpleName(), "TOOLS_ACTION_ALL_APPS");
                    if (!launcher.isAllAppsVisible()) {
                        hideLauncherPanels(launcher);
                        launcher.onClickAllAppsButton(null);
                    }
                    AnalyticsTracker.sendEvent("notification_toolbar", "click", type);
                } else if ("tools_settings".equals(type)) {
                    hideLauncherPanels(launcher);
                    Bundle extras = new Bundle();
                    // The extra key and value are passed as-is to SettingsActivity.
                    extras.putString("settings_key", "settings_value");
                    startActivity(context, SettingsActivity.class, extras);
                    AnalyticsTracker.sendEvent("notification_toolbar", "click", type);
                } else if ("tools_wifi".equals(type)) {
                    // The Wi-Fi, flashlight and data branches only toggle state and leave the
                    // launcher panels as they are.
                    WifiController.getInstance(context).changeWifiEnabledState(context);
                    AnalyticsTracker.sendEvent("notification_toolbar", "click", type);
                } else if ("tools_flashlight".equals(type)) {
                    FlashlightController.getInstance().switchFlashlight(context);
                    AnalyticsTracker.sendEvent("notification_toolbar", "click", type);
                } else if ("tools_data".equals(type)) {
                    DataRoamController.getInstance(context).changeDataEnabledState(context);
                    AnalyticsTracker.sendEvent("notification_toolbar", "click", type);
                } else if ("temperature".equals(type)) {
                    Log.d("NotificationUtils", "parserNotificationParameters: --->");
                    CoolerLauncher.startCooler(context);
                    // Id 20011 with the tag matches the one posted by showTemperatureNotification.
                    cancelTaggedNotification(context, 20011);
                    AnalyticsTracker.sendEventWithoutLabel("temperature", "notify_click");
                }
                else {
                    // Unknown types still reach both analytics events, with the raw type as label.
                    Log.w(NotificationUtils.class.getSimpleName(), "type error :" + type);
                    AnalyticsTracker.sendEvent("notification_toolbar", "click", type);
                }
                AnalyticsTracker.sendEvent("notification_click", type, notificationPayload.getMessageFrom());
            }
        }
    }

    /**
     * Same as the three-argument form with no extras.
     */
    public static void startActivity(Context context, Class<?> cl) {
        startActivity(context, cl, null);
    }

    public static void startActivity(Context context, Class<?> cl, Bundle extras) {
        Intent intent = new Intent(context, cl);
        // NEW_TASK is needed because the context here may not be an Activity, for example a
        // receiver or the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (extras != null) {
            intent.putExtras(extras);
        }
        LauncherUtils.startActivitySafely(context, intent);
    }

    public static void showThemeUpdateNotification(Context context, String title, String message) {
        // Cancels id 10000 first, so an older theme alert is removed before the new one is built.
        cancelThemeNotification(context);
        NotificationPayload notificationPayload = new NotificationPayload("theme_update");
        PushNotification pushNotification = new PushNotification(context, notificationPayload,
                title, message, R.drawable.theme);
        pushNotification.setLargeIconRes(R.drawable.theme);
        pushNotification.show();
    }

    public static void showWallpaperUpdateNotification(Context context, String title, String message) {
        // Same order as the theme alert, with id 10002.
        cancelWallpaperNotification(context);
        NotificationPayload notificationPayload = new NotificationPayload("wallpaper_update");
        PushNotification pushNotification = new PushNotification(context, notificationPayload,
                title, message, R.drawable.wallpaper);
        pushNotification.setLargeIconRes(R.drawable.wallpaper);
        pushNotification.show();
    }

    public static void cancelThemeNotification(Context context) {
        cancelNotification(context, 10000);
    }

    public static void cancelWallpaperNotification(Context context) {
        cancelNotification(context, 10002);
    }

    /**
     * True only when one of the flags is exactly true; null and false both count as not pending.
     */
    private static boolean hasPendingNotification() {
        return temperatureNotified != null && temperatureNotified
                || speedupNotified != null && speedupNotified;
    }

    // Brings the launcher back to its plain workspace state
    private static void hideLauncherPanels(Launcher launcher) {
        // A null argument falls back to the app's current launcher.
        if (launcher == null) {
            launcher = LauncherApp.getInstance().getLauncher();
        }

        // close context menu
        if (launcher.isLauncherContextMenuShow()) {
            launcher.hideLauncherContextMenu();
        }

        // close folder
        Folder folder = launcher.getWorkspace().getOpenFolder();
        if (folder != null) {
            // Closes at once, without an animation delay.
            folder.close(0);
        }

        // close all apps
        if (launcher.isAllAppsVisible()) {
            // Leaving all-apps is done by showing the workspace.
            launcher.showWorkspace(true);
        }
        // close launcher menu
        if (launcher.getLauncherMenu().isMenuOpen()) {
            // Both arguments are passed to the menu as they stand.
            launcher.getLauncherMenu().setMenuShown(false, true);
        }

        // close search
        final SearchPage searchPage = launcher.getSearchPage();
        // Search is closed last, after the menus and folder.
        if (searchPage.isShown()) {
            searchPage.close();
        }
    }

    private static boolean isWeatherNotificationDue() {
        // Day-of-month only: stored 14 and today 15 means due; stored 14 and today 14, in any
        // month, means not due.
        return LauncherPreferences.getInstance().getInt("weather_notification") != getCurrentDayOfMonth();
    }

    private static boolean isSpeedupNotificationDue() {
        int lastNotification = LauncherPreferences.getInstance().getInt("speedup_notification");
        // A different day of the month sets speedupNotified to null as a side effect, which
        // clears the pending state seen by hasPendingNotification.
        if (getCurrentDayOfMonth() != lastNotification) {
            speedupNotified = null;
            return true;
        }
        return false;
    }

    private static boolean isTemperatureNotificationDue() {
        long lastNotification = LauncherPreferences.getInstance().getLong("temperature_notification");
        // 12 * 60 * 60 * 1000 = 43,200,000 ms, well within int range. Example: last alert at
        // 08:00, now 21:00 gives 13 h, which is due. Like the speedup check, being due clears the
        // flag.
        if ((System.currentTimeMillis() - lastNotification) > 12 * 60 * 60 * 1000) {
            temperatureNotified = null;
            return true;
        }
        return false;
    }

    public static void checkWeatherNotification(Context context) {
        // Requires the weather setting, a new day and a local hour of 9 or later. The day is
        // stored only when the post succeeds, so a call at 08:30, or a failed one, is retried
        // later that day.
        if (NotificationSettings.getInstance(context).isWeatherEnabled()
                && isWeatherNotificationDue()) {
            int hour = getCurrentHour();
            if (hour >= 9 && showWeatherNotification(context)) {
                LauncherPreferences.getInstance().putInt("weather_notification", getCurrentDayOfMonth());
            }
        }
    }

    public static int getCurrentHour() {
        // Hour 0 to 23 in the device's default time zone, used for the 9:00 gate and the analytics
        // labels.
        return (new GregorianCalendar()).get(GregorianCalendar.HOUR_OF_DAY);
    }

    private static int getCurrentDayOfMonth() {
        // Day 1 to 31; it repeats every month, which shapes the daily checks above.
        return (new GregorianCalendar()).get(GregorianCalendar.DAY_OF_MONTH);
    }

    /**
     * Returns true only if the post happened; every exception, including a null city or forecast,
     * is swallowed and gives false.
     */
    private static boolean showWeatherNotification(Context context) {
        try {
            WeatherModel model = WeatherModel.getInstance().initClient(context);
            if (model != null) {
                WeatherModel.CityWeather currentWeather = model.getWeather("__current_city");
                List<DayForecast> dayForecastList = currentWeather.weatherForecast.getForecast();
                // Index 1, the second entry, is used, so at least two entries are required; a list
                // with one entry shows nothing.
                if (dayForecastList != null && dayForecastList.size() > 1) {
                    DayForecast dayForecast = dayForecastList.get(1);
                    String currentConditionStr = dayForecast.weather.currentCondition.getDescr();
                    String temperatureRange = WeatherUtils.getTemperatureStr(dayForecast.forecastTemp.min,
                            dayForecast.forecastTemp.max);
                    // The timestamp is multiplied by 1000L to get milliseconds, and the long
                    // literal makes the product a long.
                    String dateStr = DateUtils.formatDateTime(context, dayForecast.timestamp * 1000L, DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    // The weekday uses the city's time zone from the current weather, while
                    // dateStr is formatted in the device's zone.
                    TimeZone tz = TimeZone.getTimeZone(currentWeather.currentWeather.weather.timeZone);
                    String weekDay = WeatherUtils.getDay(dayForecast.timestamp * 1000L, tz);
                    int iconResId = WeatherUtils.getWeatherIconResId(dayForecast.weather.currentCondition.getIcon());

                    // Every text part must be present, and the city name must not be empty, or
                    // nothing is posted and false is returned.
                    if (!TextUtils.isEmpty(currentWeather.city.getName()) && currentConditionStr != null
                            && temperatureRange != null && dateStr != null && weekDay != null) {
                        // Parts are joined with two spaces, e.g. name, condition and range; this
                        // becomes the body while the date line becomes the title.
                        String city = currentWeather.city.getName() + "  " + currentConditionStr + "  " + temperatureRange;
                        String dateInfo = dateStr + " " + "(" + weekDay + ")";

                        NotificationPayload notificationPayload = new NotificationPayload(
                                "weather");
                        PushNotification pushNotification = new PushNotification(context,
                                notificationPayload, dateInfo, city, R.drawable.logo_notify);
                        // A resource id of 0 or below means no matching icon, so the default large
                        // icon is kept.
                        if (iconResId > 0) {
                            pushNotification.setLargeIconRes(iconResId);
                        }
                        pushNotification.show();
                        AnalyticsTracker.sendEvent(
                                "weather",
                                "message_push",
                                getCurrentHour() + ":00");
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
        }
        return false;
    }

    public static void cancelWeatherNotification(Context context) {
        cancelNotification(context, 20001);
    }

    /**
     * Tagged, matching how showSpeedupNotification posts id 20002.
     */
    public static void cancelSpeedupNotification(Context context) {
        cancelTaggedNotification(context, 20002);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void collapseStatusBar(Context context) {
        try {
            // The "statusbar" service and its collapse methods are not public API, so they are
            // reached by reflection and any failure only prints a stack trace.
            Object statusBarService = context.getSystemService("statusbar");
            Class statusBarManager = statusBarService.getClass();
            Method collapse = null;
            // API 16 and older use collapse(); newer versions use collapsePanels().
            if (Build.VERSION.SDK_INT <= 16) {
                collapse = statusBarManager.getMethod("collapse");
            } else {
                collapse = statusBarManager.getMethod("collapsePanels");
            }
            collapse.invoke(statusBarService);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public static void removeSetDefaultNotification(Context context) {
        Log.d("NotificationUtils", "checkAndRemoveSetdefaultNotification");
        // Returns only when the flag is explicitly false; null or true moves on, sets it false and
        // cancels id 20000.
        if (setDefaultPending != null && setDefaultPending == false) {
            return;
        }
        setDefaultPending = false;
        cancelNotification(context, 20000);
    }

    private static void showTemperatureNotification(Context context, int currentTemperature) {
        // The tap opens CpuScanActivity directly with the temperature and payload-style extras
        // rather than going through a broadcast.
        Intent clickIntent = new Intent(context, CpuScanActivity.class);
        clickIntent.putExtra("temperature", currentTemperature);
        clickIntent.putExtra("notification", true);
        clickIntent.putExtra("click_action", "temperature");
        clickIntent.putExtra("message_from", "local");

        PendingIntent pendingIntent = createPendingIntent(context, clickIntent, true);

        // The custom layout is used as is; no text is set on it here.
        RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.notify_temperature_layout);

        Notification notification = new NotificationCompat.Builder(context)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_notify_temperature)
                .setTicker(Html.fromHtml(context.getString(R.string.set_temperature_notify)))
                .setDefaults(0)
                .setContentIntent(pendingIntent)
                .setContent(updateViews)
                .build();
        NotificationManager nmgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posted with a tag and id 20011, so only a tag-aware cancel such as
        // cancelTaggedNotification removes it.
        nmgr.notify("FrontLPNotification", 20011, notification);
    }

    private static void showSpeedupNotification(Context context, float percent) {
        // The tap goes as a broadcast to NotificationBroadcastReceiver; "speedup" is one of the
        // types handleNotificationClick acts on.
        Intent clickIntent = new Intent(context,
                NotificationBroadcastReceiver.class);
        clickIntent.putExtra("notification", true);
        clickIntent.putExtra("click_action", "speedup");
        clickIntent.putExtra("message_from", "local");

        PendingIntent pendingIntent = createPendingIntent(context, clickIntent, false);

        String notifyContent = context.getString(R.string.set_speedup_notify_content);
        RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.speed_notify_layout);
        // Percent is truncated for the format string, e.g. 83.7 becomes 83.
        notifyContent = String.format(notifyContent, (int) percent);
        updateViews.setTextViewText(R.id.title, notifyContent);

        Notification notification = new NotificationCompat.Builder(context)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_battery_notify_speed)
                .setTicker(Html.fromHtml(notifyContent))
                .setDefaults(0)
                .setContentIntent(pendingIntent)
                .setContent(updateViews)
                .build();
        NotificationManager nmgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reposting with the same tag and id replaces any speedup alert still showing.
        nmgr.notify("FrontLPNotification", 20002, notification);
    }

}
