package com.zenrinor.launcher.theme.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.LauncherUtils;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.theme.ThemeOnlineActivity;
import com.zenrinor.launcher.theme.ThemeShopFavoriteActivity;
import com.zenrinor.launcher.theme.ThemeShopLocalActivity;
import com.zenrinor.launcher.theme.WallpaperOnlineActivity;
import com.zenrinor.launcher.theme.iconpack.IconPackOnlineActivity;

/**
 * The theme store's drawer: opens the page of a drawer item, and remembers the store page last
 * left ("target_*").
 */
public class ThemeNavigator {

    public static void recordStoreVisit(Context context, String target) {
        context.getSharedPreferences(LauncherApp.getPreferencesName(), Context.MODE_PRIVATE).edit()
                .putString("theme_store_target", target).apply();
    }

    /** The drawer items nav_theme, nav_wallpaper, nav_icon_pack, nav_local and nav_favorite. */
    public static void navigateToPage(Activity activity, int navItemId) {
        Intent intent = new Intent();
        if (navItemId == R.id.nav_theme) {
            intent.setClass(activity, ThemeOnlineActivity.class);
        } else if (navItemId == R.id.nav_wallpaper) {
            intent.setClass(activity, WallpaperOnlineActivity.class);
        } else if (navItemId == R.id.nav_icon_pack) {
            intent.setClass(activity, IconPackOnlineActivity.class);
        } else if (navItemId == R.id.nav_local) {
            intent.setClass(activity, ThemeShopLocalActivity.class);
        } else if (navItemId == R.id.nav_favorite) {
            intent.setClass(activity, ThemeShopFavoriteActivity.class);
        } else {
            return;
        }
        LauncherUtils.startActivitySafely(activity, intent);
    }
}
