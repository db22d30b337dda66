package com.zenrinor.setdefault.trace;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zenrinor.setdefault.HomeKeyHook;

/**
 * Waits for the next press of the home key (the system closes its dialogs with reason "homekey")
 * and hands it to a HomeKeyHook, once. Arming again replaces the waiting monitor.
 */
public class HomeKeyMonitor extends BroadcastReceiver {

    public interface HomeKeyListener {
        void onHomePressed();
    }

    private static HomeKeyMonitor sArmed;

    private final Context mContext;
    private final HomeKeyListener mListener;

    private HomeKeyMonitor(Context context) {
        mContext = context;
        mListener = new HomeKeyHook(context);
    }

    public static void arm(Context context) {
        if (sArmed != null) {
            sArmed.mContext.unregisterReceiver(sArmed);
        }
        sArmed = new HomeKeyMonitor(context.getApplicationContext());
        sArmed.mContext.registerReceiver(sArmed, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("homekey".equals(intent.getStringExtra("reason"))) {
            mContext.unregisterReceiver(this);
            sArmed = null;
            mListener.onHomePressed();
        }
    }
}
