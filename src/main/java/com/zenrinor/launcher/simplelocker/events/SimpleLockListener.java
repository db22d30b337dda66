/*
 * Callbacks through which BatteryTimeReceiver pushes battery, RAM, temperature, time, date and
 * home-key close events to the lock screen.
 */
package com.zenrinor.launcher.simplelocker.events;

import android.content.Intent;

public interface SimpleLockListener {

  void onBatteryChanged(Intent intent);

  void onRamPercent(int ramPercent);

  void onTemperature(int temperature);

  void setTime(String time);

  void setDate(String date);

  void finishActivity();
}
