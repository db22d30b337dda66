/*
 * Handles a theme broadcast. It stores the theme_package_name, type and show_progress extras in
 * static fields. For type 0 it asks the app's theme manager to apply that package and logs any
 * exception; type 1 only logs, and other types do nothing.
 */
package com.zenrinor.launcher.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zenrinor.launcher.LauncherApp;

public class ThemeReceiver extends BroadcastReceiver {
    /**
     * These static fields are overwritten by every broadcast and keep the last values;
     * show_progress defaults to true.
     */
    private static boolean showProgress;
    private static int themeType;
    private static String themePackageName;

    public void onReceive(Context context, Intent intent) {
        themePackageName = intent.getStringExtra("theme_package_name");
        Log.d("ThemeReceiver", "onReceive theme package name:" + themePackageName);
        themeType = intent.getIntExtra("type", 0);
        showProgress = intent.getBooleanExtra("show_progress", true);

        switch (themeType) {
            case 0:
                Log.d("ThemeReceiver", "apply theme:" + themePackageName);
                try {
                    LauncherApp.getInstance().getThemeManager().applyTheme(themePackageName, true);
                } catch (Exception e) {
                    Log.d("ThemeReceiver", "errMsg:" + e.getMessage());
                }
                break;
            case 1:
                Log.d("ThemeReceiver", "go to theme detail:" + themePackageName);
                break;
        }
    }
}
