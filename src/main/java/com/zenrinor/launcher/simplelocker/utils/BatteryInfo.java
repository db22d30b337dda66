package com.zenrinor.launcher.simplelocker.utils;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;

import com.zenrinor.launcher.R;

/**
 * Battery figures for the lock screen, from an ACTION_BATTERY_CHANGED intent.
 */
public class BatteryInfo {

    /** level out of scale, as a whole percent; 0 when the scale is unknown. */
    public static int getBatteryPercent(int level, int scale) {
        if (scale <= 0) {
            return 0;
        }
        return level * 100 / scale;
    }

    /**
     * The charging line: "Fully charged" at 100%, else the time left to full when the system knows
     * it (Android 9 and later), else just "Charging".
     */
    public static String getChargingTip(Context context, Intent batteryIntent, int percent) {
        if (percent >= 100) {
            return context.getString(R.string.lc_charge_full);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            long left = batteryManager == null ? -1 : batteryManager.computeChargeTimeRemaining();
            if (left > 0) {
                long minutes = left / 60000;
                return context.getString(R.string.lc_charge_time_left, minutes / 60, minutes % 60);
            }
        }
        return context.getString(R.string.lc_charging);
    }
}
