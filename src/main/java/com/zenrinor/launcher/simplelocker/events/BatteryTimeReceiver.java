/*
 * Registers one BroadcastReceiver for battery, time-tick, time-zone and close-system-dialog
 * broadcasts and turns each into SimpleLockListener calls. Before registering, the constructor
 * pushes an initial RAM, temperature, time and date so the screen is filled right away.
 * Registering for the sticky battery broadcast also delivers the current battery state at once.
 * The owner must call unregister with a Context to release the receiver.
 */
package com.zenrinor.launcher.simplelocker.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zenrinor.launcher.battery.util.DateTimeUtils;

public class BatteryTimeReceiver {

  private BroadcastReceiver receiver;

  public BatteryTimeReceiver(Context context, final SimpleLockListener listener) {
    receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        // Time and time-zone broadcasts refresh only the time and date. A battery broadcast
        // forwards the intent and then refreshes RAM, temperature, time and date, passing fixed
        // arguments to the RAM and temperature callbacks.
        switch (intent.getAction()) {
          case Intent.ACTION_TIMEZONE_CHANGED:
          case Intent.ACTION_TIME_TICK:
            if (listener == null) {
              return;
            }
            listener.setTime(DateTimeUtils.formatTime(context));
            listener.setDate(DateTimeUtils.formatDate(context));
            break;
          case Intent.ACTION_BATTERY_CHANGED:
            if (listener == null) {
              return;
            }
            listener.onBatteryChanged(intent);
            listener.onRamPercent(60);
            listener.onTemperature(37);
            listener.setTime(DateTimeUtils.formatTime(context));
            listener.setDate(DateTimeUtils.formatDate(context));
            break;
          case Intent.ACTION_CLOSE_SYSTEM_DIALOGS:
            if (listener == null) {
              return;
            }
            String reason = intent.getStringExtra("reason");
            // Only the "homekey" reason finishes the screen; any other reason, or a missing extra,
            // is ignored.
            if ("homekey".equals(reason)) {
              listener.finishActivity();
            }
            break;
          default:
            break;
        }
      }
    };

    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
    intentFilter.addAction(Intent.ACTION_TIME_TICK);
    intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
    intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    if (listener != null) {
      listener.onRamPercent(60);
      listener.onTemperature(37);
      listener.setTime(DateTimeUtils.formatTime(context));
      listener.setDate(DateTimeUtils.formatDate(context));
    }
    context.registerReceiver(receiver, intentFilter);
  }

  /**
   * The receiver is assigned in the constructor, so a first call always unregisters it. Android
   * throws IllegalArgumentException if a receiver is unregistered twice.
   */
  public void unregister(Context context) {
    if (receiver != null) {
      context.unregisterReceiver(receiver);

    }
  }
}
