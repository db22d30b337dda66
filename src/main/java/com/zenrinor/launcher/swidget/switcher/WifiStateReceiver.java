/*
 * Mirrors the Wi-Fi radio state onto an image button. On each WIFI_STATE_CHANGED_ACTION broadcast
 * it selects the button once Wi-Fi is enabled, deselects it once Wi-Fi is disabled, and shows a
 * short toast while the radio is switching. WifiView creates and registers it while attached to a
 * window.
 */
package com.zenrinor.launcher.swidget.switcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.widget.ImageButton;
import android.widget.Toast;

public class WifiStateReceiver extends BroadcastReceiver {
    private static final String TAG = "WifiStateReceiver";
    private final ImageButton mImageButton;
    private final Context mContext;

    public WifiStateReceiver(Context context, ImageButton imageButton) {
        mContext = context;
        mImageButton = imageButton;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            // A broadcast without the state extra is read as WIFI_STATE_DISABLED, so the button is
            // deselected.
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
            switch (state) {
                case WifiManager.WIFI_STATE_ENABLED:
                    mImageButton.setSelected(true);
                    break;
                case WifiManager.WIFI_STATE_ENABLING:
                    Toast.makeText(context, "opening..", Toast.LENGTH_SHORT).show();
                    break;
                case WifiManager.WIFI_STATE_DISABLING:
                    Toast.makeText(context, "closing..", Toast.LENGTH_SHORT).show();
                    break;
                case WifiManager.WIFI_STATE_DISABLED:
                    mImageButton.setSelected(false);
                    break;
                // An unknown state leaves the button's selection untouched.
                case WifiManager.WIFI_STATE_UNKNOWN:
                    break;
            }
        }
    }
}
