package com.zenrinor.launcher;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.zenrinor.launcher.abctools.ABCAppLockActivity;
import com.zenrinor.launcher.abctools.ABCZoneActivity;
import com.zenrinor.launcher.abctools.FontSettingActivity;
import com.zenrinor.launcher.preference.LauncherNotificationActivity;
import com.zenrinor.launcher.preference.SettingsActivity;

/**
 * Static builders for the launcher's own shortcuts. Each shortcut is an outer intent holding the
 * legacy shortcut INTENT, NAME and ICON_RESOURCE extras. The inner launch intent carries
 * "zenrinor_shortcut" set to a short name such as ".AbcTheme", the same strings the dispatch
 * methods below match on.
 */
public class CreateShortcutActivity extends Activity {
    /**
     * Started through one of the Abc* aliases (a home app's "add shortcut" list): answers with that
     * alias's shortcut.
     */
    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent shortcut = createShortcutIntent(getComponentName(), this);
        setResult(shortcut != null ? RESULT_OK : RESULT_CANCELED, shortcut);
        finish();
    }

    /**
     * Bare launch intent for All Apps. It matches the inner intent built by createAllAppsShortcut
     * but is not wrapped in shortcut extras.
     */
    public static Intent createShowAllAppsIntent() {
        Intent intent = new Intent();
        intent.setAction("com.zenrinor.showallapps");
        intent.putExtra("zenrinor_shortcut", ".AbcAllApps");
        return intent;
    }

    public static Intent createShortcutIntent(ComponentName componentName, Context context) {
        Intent intent = null;
        // Removing the package prefix lets both forms of a name match, so
        // "com.zenrinor.launcher.AbcTheme" and ".AbcTheme" both become ".AbcTheme". A null
        // componentName throws here.
        String shortButtonName = componentName.getShortClassName().replace("com.zenrinor.launcher", "");
        if (".AbcAllApps".equals(shortButtonName)) {
            intent = createAllAppsShortcut(context);
        } else if (".AbcTheme".equals(shortButtonName)) {
            intent = createThemeShortcut(context);
        } else if (".AbcWallpaper".equals(shortButtonName)) {
            intent = createWallpaperShortcut(context);
        } else if (".AbcFontSetting".equals(shortButtonName)) {
            intent = createFontSettingShortcut(context);
        } else if (".AbcZone".equals(shortButtonName)) {
            intent = createZoneShortcut(context);
        } else if (".AbcAppLock".equals(shortButtonName)) {
            intent = createAppLockShortcut(context);
        } else if (".AbcSearch".equals(shortButtonName)) {
            intent = createSearchShortcut(context);
        } else if (".AbcNotification".equals(shortButtonName)) {
            intent = createNotificationShortcut(context);
        } else if (".AbcScreenEdit".equals(shortButtonName)) {
            intent = createScreenEditShortcut(context);
        } else if (".AbcSettings".equals(shortButtonName)) {
            intent = createSettingsShortcut(context);
        }
        // Null when the name matches none of the known shortcuts.
        return intent;
    }

    /**
     * All Apps is addressed by action rather than component, so it launches whatever handles
     * "com.zenrinor.showallapps".
     */
    public static Intent createAllAppsShortcut(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.zenrinor.showallapps");
        intent.putExtra("zenrinor_shortcut", ".AbcAllApps");

        // The outer intent has no action or component. It only carries the extras a shortcut
        // installer reads.
        Intent shortcut = new Intent();
        shortcut.putExtra("android.intent.extra.shortcut.INTENT", intent);
        shortcut.putExtra("android.intent.extra.shortcut.NAME", context.getString(R.string.widget_allapps));
        shortcut.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", Intent.ShortcutIconResource.fromContext(context, R.drawable.all_apps));
        return shortcut;
    }

    /**
     * Looks up the themed icon by a fixed drawable name and returns null for unknown names.
     * ".LauncherMarket" is recognised only here; none of the builders in this class produce it.
     */
    public static Drawable getShortcutIcon(String className) {
        Drawable drawable = null;
        if (".AbcWallpaper".equals(className)) {
            drawable = LauncherApp.getInstance().getThemeManager().getDrawableByName("wallpaper", true);
        } else if (".AbcTheme".equals(className)) {
            drawable = LauncherApp.getInstance().getThemeManager().getDrawableByName("theme", true);
        } else if (".AbcAllApps".equals(className)) {
            drawable = LauncherApp.getInstance().getThemeManager().getDrawableByName("all_apps", true);
        }else if (".AbcFontSetting".equals(className)) {
            drawable = LauncherApp.getInstance().getThemeManager().getDrawableByName("font_setting", true);
        }else if (".AbcZone".equals(className)) {
            drawable = LauncherApp.getInstance().getThemeManager().getDrawableByName("abc_zone", true);
        }else if (".AbcAppLock".equals(className)) {
            drawable = LauncherApp.getInstance().getThemeManager().getDrawableByName("app_lock", true);
        }else if (".AbcSearch".equals(className)) {
            drawable = LauncherApp.getInstance().getThemeManager().getDrawableByName("search", true);
        }else if (".AbcNotification".equals(className)) {
            drawable = LauncherApp.getInstance().getThemeManager().getDrawableByName("notification", true);
        }else if (".AbcScreenEdit".equals(className)) {
            drawable = LauncherApp.getInstance().getThemeManager().getDrawableByName("screen_edit", true);
        }else if (".AbcSettings".equals(className)) {
            drawable = LauncherApp.getInstance().getThemeManager().getDrawableByName("abc_settings", true);
        }else if (".LauncherMarket".equals(className)) {
            drawable = LauncherApp.getInstance().getThemeManager().getDrawableByName("launcher_market", true);
        }
        return drawable;
    }

    /**
     * Unlike createShortcutInfo, this expects fully qualified class names and keeps the title
     * infoFromShortcutIntent derives from the intent.
     */
    public static ShortcutItemInfo getInstallShortcut(String className, Context context) {
        Intent intent = null;
        if ("com.zenrinor.launcher.AbcTheme".equals(className)) {
            intent = createThemeShortcut(context);
        } else if ("com.zenrinor.launcher.AbcWallpaper".equals(className)) {
            intent = createWallpaperShortcut(context);
        } else if ("com.zenrinor.launcher.AbcFontSetting".equals(className)) {
            intent = createFontSettingShortcut(context);
        } else if ("com.zenrinor.launcher.AbcZone".equals(className)) {
            intent = createZoneShortcut(context);
        } else if ("com.zenrinor.launcher.AbcAppLock".equals(className)) {
            intent = createAppLockShortcut(context);
        } else if ("com.zenrinor.launcher.AbcSearch".equals(className)) {
            intent = createSearchShortcut(context);
        } else if ("com.zenrinor.launcher.AbcNotification".equals(className)) {
            intent = createNotificationShortcut(context);
        } else if ("com.zenrinor.launcher.AbcScreenEdit".equals(className)) {
            intent = createScreenEditShortcut(context);
        } else if ("com.zenrinor.launcher.AbcSettings".equals(className)) {
            intent = createSettingsShortcut(context);
        } else if ("com.zenrinor.launcher.AbcAllApps".equals(className)) {
            intent = createAllAppsShortcut(context);
        }
        // Unknown names stop here, so infoFromShortcutIntent never receives a null intent.
        if (intent == null) return null;
        return InstallShortcutReceiver.infoFromShortcutIntent(context, intent);
    }

    public static Intent createWallpaperShortcut(Context context) {
        String pkgName = context.getPackageName();
        Intent wallpaper = new Intent();
        // The component is fixed to this package, so the shortcut opens this app's own activity
        // rather than any other handler.
        wallpaper.setComponent(new ComponentName(pkgName, "com.zenrinor.launcher.theme.WallpaperOnlineActivity") /* by name until the hub joins */);
        wallpaper.putExtra("zenrinor_shortcut", ".AbcWallpaper");

        Intent shortcut = new Intent();
        shortcut.putExtra("android.intent.extra.shortcut.INTENT", wallpaper);
        shortcut.putExtra("android.intent.extra.shortcut.NAME", context.getString(R.string.widget_wallpaper));
        shortcut.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", Intent.ShortcutIconResource.fromContext(context, R.drawable.wallpaper));
        return shortcut;
    }

    /**
     * Takes short names such as ".AbcTheme". All Apps is the only entry without an explicit title,
     * so it keeps whatever infoFromShortcutIntent produced. Unknown names return null.
     */
    public static ShortcutItemInfo createShortcutInfo(String className, Context context) {
        Intent intent = null;
        String title = null;
        if (".AbcTheme".equals(className)) {
            intent = createThemeShortcut(context);
            title = context.getResources().getString(R.string.widget_theme);
        } else if (".AbcWallpaper".equals(className)) {
            intent = createWallpaperShortcut(context);
            title = context.getResources().getString(R.string.widget_wallpaper);
        } else if (".AbcAllApps".equals(className)) {
            intent = createAllAppsShortcut(context);
        } else if (".AbcFontSetting".equals(className)) {
            intent = createFontSettingShortcut(context);
            title = context.getResources().getString(R.string.abc_font);
        } else if (".AbcZone".equals(className)) {
            intent = createZoneShortcut(context);
            title = context.getResources().getString(R.string.abc_zone);
        } else if (".AbcAppLock".equals(className)) {
            intent = createAppLockShortcut(context);
            title = context.getResources().getString(R.string.abc_app_lock);
        } else if (".AbcSearch".equals(className)) {
            intent = createSearchShortcut(context);
            title = context.getResources().getString(R.string.abc_search);
        } else if (".AbcNotification".equals(className)) {
            intent = createNotificationShortcut(context);
            title = context.getResources().getString(R.string.abc_notification);
        } else if (".AbcScreenEdit".equals(className)) {
            intent = createScreenEditShortcut(context);
            title = context.getResources().getString(R.string.abc_screen_edit);
        } else if (".AbcSettings".equals(className)) {
            intent = createSettingsShortcut(context);
            title = context.getResources().getString(R.string.abc_settings);
        }
        if (intent == null) return null;
        ShortcutItemInfo item = InstallShortcutReceiver.infoFromShortcutIntent(context, intent);
        // The explicit title replaces the one already set on the built item.
        if (title != null) {
            item.title = title;
        }
        return item;
    }

    public static Intent createThemeShortcut(Context context) {
        String pkgName = context.getPackageName();
        Intent theme = new Intent();
        theme.setComponent(new ComponentName(pkgName, "com.zenrinor.launcher.theme.ThemeOnlineActivity") /* by name until the hub joins */);
        theme.putExtra("zenrinor_shortcut", ".AbcTheme");

        Intent shortcut = new Intent();
        shortcut.putExtra("android.intent.extra.shortcut.INTENT", theme);
        shortcut.putExtra("android.intent.extra.shortcut.NAME", context.getString(R.string.widget_theme));
        shortcut.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", Intent.ShortcutIconResource.fromContext(context, R.drawable.theme));
        return shortcut;
    }

    /**
     * Maps the three button-widget classes to their shortcut equivalents. Any other class name
     * yields null.
     */
    public static Intent createWidgetShortcut(String className, Context context) {
        Intent intent = null;
        if ("com.zenrinor.launcher.swidget.AllAppsButtonWidget".equals(className)) {
            intent = createAllAppsShortcut(context);
        } else if ("com.zenrinor.launcher.swidget.ThemeButtonWidget".equals(className)) {
            intent = createThemeShortcut(context);
        } else if ("com.zenrinor.launcher.swidget.WallpaperWidget".equals(className)) {
            intent = createWallpaperShortcut(context);
        }

        return intent;
    }

    /**
     * The private builders below are reached only through the dispatch methods of this class and
     * follow the same two-level intent layout.
     */
    private static Intent createFontSettingShortcut(Context context) {
        String pkgName = context.getPackageName();
        Intent fontIntent = new Intent();
        fontIntent.setComponent(new ComponentName(pkgName, FontSettingActivity.class.getName() + ""));
        fontIntent.putExtra("zenrinor_shortcut", ".AbcFontSetting");

        Intent fontShortCutIntent = new Intent();
        fontShortCutIntent.putExtra("android.intent.extra.shortcut.INTENT", fontIntent);
        fontShortCutIntent.putExtra("android.intent.extra.shortcut.NAME", context.getString(R.string.abc_font));
        fontShortCutIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", Intent.ShortcutIconResource.fromContext(context, R.drawable.font_setting));
        return fontShortCutIntent;
    }

    private static Intent createZoneShortcut(Context context) {
        String pkgName = context.getPackageName();
        Intent zoneIntent = new Intent();
        zoneIntent.setComponent(new ComponentName(pkgName, ABCZoneActivity.class.getName() + ""));
        zoneIntent.putExtra("zenrinor_shortcut", ".AbcZone");
        Intent zoneShortCutIntent = new Intent();
        zoneShortCutIntent.putExtra("android.intent.extra.shortcut.INTENT", zoneIntent);
        zoneShortCutIntent.putExtra("android.intent.extra.shortcut.NAME", context.getString(R.string.abc_zone));
        zoneShortCutIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", Intent.ShortcutIconResource.fromContext(context, R.drawable.abc_zone));
        return zoneShortCutIntent;
    }

    private static Intent createAppLockShortcut(Context context) {
        String pkgName = context.getPackageName();
        Intent appLockIntent = new Intent();
        appLockIntent.setComponent(new ComponentName(pkgName, ABCAppLockActivity.class.getName() + ""));
        appLockIntent.putExtra("zenrinor_shortcut", ".AbcAppLock");
        Intent appLockShortcut = new Intent();
        appLockShortcut.putExtra("android.intent.extra.shortcut.INTENT", appLockIntent);
        appLockShortcut.putExtra("android.intent.extra.shortcut.NAME", context.getString(R.string.abc_app_lock));
        appLockShortcut.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", Intent.ShortcutIconResource.fromContext(context, R.drawable.app_lock));
        return appLockShortcut;
    }

    /**
     * Search and screen edit are action-based like All Apps, so they depend on some component
     * declaring that action. The other builders name an activity in this package.
     */
    private static Intent createSearchShortcut(Context context) {
		Intent searchIntent = new Intent();
		searchIntent.setAction("com.zenrinor.search");
		searchIntent.putExtra("zenrinor_shortcut", ".AbcSearch");
        Intent searchShortcut = new Intent();
        searchShortcut.putExtra("android.intent.extra.shortcut.INTENT", searchIntent);
        searchShortcut.putExtra("android.intent.extra.shortcut.NAME", context.getString(R.string.abc_search));
        searchShortcut.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", Intent.ShortcutIconResource.fromContext(context, R.drawable.search));
        return searchShortcut;
    }

    private static Intent createNotificationShortcut(Context context) {
        String pkgName = context.getPackageName();
        Intent notificationIntent = new Intent();
        notificationIntent.setComponent(new ComponentName(pkgName, LauncherNotificationActivity.class.getName() + ""));
        notificationIntent.putExtra("zenrinor_shortcut", ".AbcNotification");
        Intent notificationShortcut = new Intent();
        notificationShortcut.putExtra("android.intent.extra.shortcut.INTENT", notificationIntent);
        notificationShortcut.putExtra("android.intent.extra.shortcut.NAME", context.getString(R.string.abc_notification));
        notificationShortcut.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", Intent.ShortcutIconResource.fromContext(context, R.drawable.notification));
        return notificationShortcut;
    }

    private static Intent createScreenEditShortcut(Context context) {
		Intent screenIntent = new Intent();

		screenIntent.setAction("com.zenrinor.screen.edit");
		screenIntent.putExtra("zenrinor_shortcut", ".AbcScreenEdit");
		Intent searchShortcut = new Intent();
        searchShortcut.putExtra("android.intent.extra.shortcut.INTENT", screenIntent);
        searchShortcut.putExtra("android.intent.extra.shortcut.NAME", context.getString(R.string.abc_screen_edit));
        searchShortcut.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", Intent.ShortcutIconResource.fromContext(context, R.drawable.screen_edit));
        return searchShortcut;
    }

    private static Intent createSettingsShortcut(Context context) {
        String pkgName = context.getPackageName();
        Intent settingIntent = new Intent();
        settingIntent.setComponent(new ComponentName(pkgName, SettingsActivity.class.getName() + ""));
        settingIntent.putExtra("zenrinor_shortcut", ".AbcSettings");

        Intent settingsShortcut = new Intent();
        settingsShortcut.putExtra("android.intent.extra.shortcut.INTENT", settingIntent);
        settingsShortcut.putExtra("android.intent.extra.shortcut.NAME", context.getString(R.string.abc_settings));
        settingsShortcut.putExtra("android.intent.extra.shortcut.ICON_RESOURCE",
                Intent.ShortcutIconResource.fromContext(context, R.drawable.abc_settings));
        return settingsShortcut;
    }
}
