/*
 * Keeps one shared instance that estimates device temperature by blending a CPU reading with the
 * battery temperature. Building the instance creates the CPU provider and registers a receiver on
 * the application context. The receiver's BATTERY_CHANGED handler stores the battery value in
 * whole degrees, which getCurrentTemperature reads later. Callers can unregister and register the
 * receiver again, and a flag keeps it from being registered twice.
 */
package com.zenrinor.launcher.swidget.speedup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;

import com.zenrinor.launcher.swidget.speedup.provider.CPUTemperatureProvider;

public class TemperatureManager {

    private final static String TAG = "TemperatureManager";

    private CPUTemperatureProvider mCpuTemperatureProvider;

    private BatteryReceive mReceiver;

    private int mBatteryTemperature;

    private boolean mIsBroadCastRegister;

    private static TemperatureManager sInstance;

    private TemperatureManager(Context context) {
        mCpuTemperatureProvider = new CPUTemperatureProvider(context);
        // Registering on the application context keeps the receiver from being tied to the
        // lifetime of whatever context the caller passed in.
        registerBatteryBroadcast(context.getApplicationContext());
    }

    /**
     * Creates the instance on the first call only. A context passed in a later call is ignored, so
     * the first caller's context feeds the CPU provider for as long as the instance is kept.
     */
    public static TemperatureManager getInstance(Context context) {
        if(sInstance == null) {
            sInstance = new TemperatureManager(context);
        }
        return sInstance;
    }

    /**
     * @return current temperature
     */
    public float getCurrentTemperature() {
        // Battery temperature stays 0 until the first BATTERY_CHANGED arrives (the receiver is
        // registered when the manager is made), so early results come from the CPU term alone.
        // Example: CPU 50 and battery 35 give 15 + 24.5 = 39.5.
        if(mCpuTemperatureProvider != null) {
            //0.3*cpuTemperatureData + 0.7*BatteryTemperatureData
            return (float) (mCpuTemperatureProvider.getData() * 0.3 + mBatteryTemperature * 0.7);
        }
        return 0;
    }

    /**
     * Registe receiver to get battery info
     *
     * @param context
     */
    public void registerBatteryBroadcast(Context context) {
        // The flag means repeated calls don't register a second receiver for the same broadcasts.
        if (mIsBroadCastRegister == false) {
            try {
                mIsBroadCastRegister = true;
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.intent.action.SCREEN_OFF");
                filter.addAction("android.intent.action.BATTERY_CHANGED");
                // A new receiver is made on each registration, and the field holds the latest one
                // so unregister removes that one.
                mReceiver = new BatteryReceive();
                context.registerReceiver(mReceiver, filter);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Unregiste receiver
     *
     * @param context
     */
    public void unRegisterBatteryBroadcast(Context context) {
        if (mIsBroadCastRegister) {
            try {
                // Clearing the flag lets a later registerBatteryBroadcast call register again.
                mIsBroadCastRegister = false;
                context.unregisterReceiver(mReceiver);
            } catch (Exception e) {

            }
        }
    }

    public class BatteryReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only this action changes the stored value; the other action in the filter leaves it
            // unchanged.
            if ("android.intent.action.BATTERY_CHANGED".equals(action)) {
                Bundle bundle = intent.getExtras();
                int temp = (Integer) bundle.get(BatteryManager.EXTRA_TEMPERATURE);
                // EXTRA_TEMPERATURE is given in tenths of a degree, and integer division drops the
                // fraction, so 357 becomes 35.
                mBatteryTemperature = temp / 10;
            }
        }
    }
}
