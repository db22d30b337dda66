/*
 * Opens the CPU cooler screens and sets window flags for them. If the stored "clear_time" is more
 * than three minutes old, or missing and so read as 0, the scan screen opens with the temperature
 * as a whole number. Otherwise the result screen opens with animAction 99. Both start calls add
 * FLAG_ACTIVITY_NEW_TASK, so they work from a Context that is not an Activity. Exceptions are
 * printed and not rethrown.
 */
package com.zenrinor.launcher.tools.cpucooler.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.WindowManager;

import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.swidget.speedup.TemperatureManager;
import com.zenrinor.launcher.tools.cpucooler.CoolResultActivity;
import com.zenrinor.launcher.tools.cpucooler.CpuScanActivity;
import com.zenrinor.launcher.util.ChargeSettings;

public final class CoolerLauncher {
    public static void setupWindowFlags(Activity activity) {
        // Does nothing for a null or finishing activity. addFlags keeps existing flags, and
        // setFlags with a matching mask changes only the fullscreen bit, so the window shows over
        // the lock screen and dismisses the keyguard.
        if (activity == null || activity.isFinishing()) return;

        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void startCooler(Context context) {
        try {
            long coolTime = ChargeSettings.getLong(context, LauncherApp.getPreferencesName(),
                    "clear_time", 0L);
            // For example, a clear done 100 seconds ago gives 100000 ms, which is under 180000, so
            // the result screen opens instead of a new scan.
            if (System.currentTimeMillis() - coolTime > 3 * 60 * 1000) {
                Intent intent;
                float temperature = TemperatureManager.getInstance(context).getCurrentTemperature();
                intent = new Intent(context, CpuScanActivity.class);
                // The cast drops the fraction, so 38.7 degrees becomes 38.
                intent.putExtra("temperature", (int) temperature);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                Intent intent;
                intent = new Intent(context, CoolResultActivity.class);
                intent.putExtra("animAction", 99);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(new Intent(intent));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same choice as startCooler, except the caller supplies the temperature instead of it being
     * read from TemperatureManager.
     */
    public static void startCoolerWithTemperature(Context context, float temperature) {
        try {
            long coolTime = ChargeSettings.getLong(context, LauncherApp.getPreferencesName(),
                    "clear_time", 0L);
            if (System.currentTimeMillis() - coolTime > 3 * 60 * 1000) {
                Intent intent;
                intent = new Intent(context, CpuScanActivity.class);
                intent.putExtra("temperature", (int) temperature);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Log.d("XXXXXX", "startCoolerActivity: " + temperature);
                context.startActivity(intent);
            } else {
                Intent intent;
                intent = new Intent(context, CoolResultActivity.class);
                intent.putExtra("animAction", 99);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(new Intent(intent));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
