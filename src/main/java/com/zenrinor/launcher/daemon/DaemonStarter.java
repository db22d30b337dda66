package com.zenrinor.launcher.daemon;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Keep-alive before Lollipop: an inexact repeating alarm that starts DaemonService.
 */
public class DaemonStarter {
    private static final long PERIOD_MILLIS = AlarmManager.INTERVAL_FIFTEEN_MINUTES;

    public static void start(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent operation = PendingIntent.getService(context, 0,
                new Intent(context, DaemonService.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // ELAPSED_REALTIME does not wake the device. The first start comes one period from now.
        // Since the PendingIntent is the same each time, calling start again replaces the earlier
        // alarm instead of adding another.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + PERIOD_MILLIS, PERIOD_MILLIS, operation);
    }
}
