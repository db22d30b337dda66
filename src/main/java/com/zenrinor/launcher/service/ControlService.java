/*
 * Background service that starts the app's keep-alive components and watches screen and battery
 * broadcasts to open SimpleLockActivity. BatteryReceiver tracks the charging state from
 * ACTION_BATTERY_CHANGED. On screen off it opens the simple lock ("sl") when unplugged, or the
 * battery lock ("bl") when charging, in each case only if ChargeSettings reports that lock
 * available and enabled. Plugging in can also open the battery lock once per charging session,
 * which is tracked through AUTO_LAUNCH_KEY.
 */
package com.zenrinor.launcher.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.zenrinor.launcher.daemon.DaemonService;
import com.zenrinor.launcher.daemon.DaemonStarter;
import com.zenrinor.launcher.daemon.JobService;
import com.zenrinor.launcher.simplelocker.SimpleLockActivity;
import com.zenrinor.launcher.util.ChargeSettings;
import com.zenrinor.launcher.util.RemoteConfigManager;

public class ControlService extends Service {
    /**
     * Set in onCreate and cleared in onDestroy. start checks it to skip startService while the
     * service is alive.
     */
    private static ControlService instance;
    private Context context;
    private BatteryReceiver receiver;

    public static void start(Context context) {
        if (instance == null) {
            context.startService(new Intent(context, ControlService.class));
        }
    }

    /**
     * ACTION_BATTERY_CHANGED is sticky, so the current battery state is delivered right after
     * registration. This means charging is known before the first screen-off.
     */
    public void registerBatteryReceiver() {
        try {
            final IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            receiver = new BatteryReceiver();
            registerReceiver(receiver, filter);
        } catch (Exception e) {
            //ignore
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("ControlService", "onCreate: ");
        instance = this;
        DaemonService.start(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            JobService.start(this);
        } else {
            DaemonStarter.start(this);
        }
        context = getApplicationContext();
        registerBatteryReceiver();
    }

    public class BatteryReceiver extends BroadcastReceiver {
        /**
         * State is kept per receiver instance, and charging stays false until the first battery
         * broadcast arrives.
         */
        private boolean charging;
        private boolean autoLaunch;
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("BatteryReceiver", "onReceive: -->");
            String action = intent.getAction();
            Context appContext = context.getApplicationContext();
            // ACTION_POWER_DISCONNECTED has no case, so it does nothing here. Unplugging is
            // noticed through the next ACTION_BATTERY_CHANGED instead.
            switch (action) {
                case Intent.ACTION_SCREEN_OFF:
                    // Every screen-off asks RemoteConfigManager to fetch its config before the
                    // lock checks run.
                    RemoteConfigManager.getInstance(context).fetchConfig();
                    Log.d("BatteryReceiver", "onReceive: ACTION_SCREEN_OFF-->");
                    Log.d("BatteryReceiver", "onReceive: "+  ChargeSettings.isBatteryLockEnabled(context) +
                            ChargeSettings.isSimpleLockEnabled(context) + ChargeSettings.isBatteryLockAvailable(context) +
                            ChargeSettings.isSimpleLockAvailable(context));
                    if (!charging) {
                        if (ChargeSettings.isSimpleLockAvailable(context) && ChargeSettings.isSimpleLockEnabled(context)) {
                            SimpleLockActivity.launch(appContext, "sl");
                        }
                    } else {
                        if (ChargeSettings.isBatteryLockAvailable(context) && ChargeSettings.isBatteryLockEnabled(context)) {
                            SimpleLockActivity.launch(appContext, "bl");
                        }
                    }
                    break;
                case Intent.ACTION_BATTERY_CHANGED:
                    int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                    // Only CHARGING and FULL count as charging. Any other status, or a missing
                    // extra (0), counts as not charging.
                    charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
                    autoLaunch = ChargeSettings.getBoolean(appContext, "AUTO_LAUNCH_KEY", true);
                    boolean first;
                    // ACTION_BATTERY_CHANGED repeats while the level changes, so AUTO_LAUNCH_KEY
                    // is cleared after the first match, and the lock opens once per plug-in. The
                    // very first match ever only clears FIRST_LAUNCHER_KEY and opens nothing.
                    if (autoLaunch && charging && ChargeSettings.isBatteryLockAvailable(appContext) && ChargeSettings.isBatteryLockEnabled(context)) {
                        first =  ChargeSettings.getBoolean(appContext, "FIRST_LAUNCHER_KEY", true);
                        if (first) {
                            ChargeSettings.setBoolean(appContext, "FIRST_LAUNCHER_KEY", Boolean.valueOf(false));
                        } else {
                            SimpleLockActivity.launch(appContext, "bl");
                        }
                        ChargeSettings.setBoolean(appContext, "AUTO_LAUNCH_KEY", Boolean.valueOf(false));
                    }
                    // Unplugging sets AUTO_LAUNCH_KEY back to true, so the next charging session
                    // can open the lock again.
                    if (!charging) {
                        ChargeSettings.setBoolean(appContext, "AUTO_LAUNCH_KEY", Boolean.valueOf(true));
                    }
                    break;
            }
        }

    }

    @Override
    public void onDestroy() {
        Log.d("ControlService", "onDestroy: ");
        // Unregistering and clearing instance here let a later start call create the service
        // again.
        unregisterReceiver(receiver);
        instance = null;
        super.onDestroy();
    }
}
