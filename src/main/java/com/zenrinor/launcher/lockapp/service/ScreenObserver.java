/*
 * Listens for screen-off broadcasts and records each one by calling setScreenOff(true) on the
 * launcher app. The registered flag makes a second unregister call do nothing.
 */
package com.zenrinor.launcher.lockapp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zenrinor.launcher.LauncherApp;

public class ScreenObserver extends BroadcastReceiver {


    private boolean registered = false;

    public void register(Context context) {
        IntentFilter filters = new IntentFilter();
        filters.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(this, filters);
        registered = true;
    }

    public void unregister(Context context) {
        if (registered) {
            registered = false;
            context.unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {


        // Only the screen-off action is registered, and nothing here sets the flag back to false.
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            LauncherApp.getInstance().setScreenOff(true);
        }
    }
}
