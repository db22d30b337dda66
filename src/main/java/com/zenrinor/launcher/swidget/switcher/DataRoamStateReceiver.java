/*
 * Mirrors mobile-network connectivity onto an image button's selected state. On each connectivity
 * broadcast it looks up the mobile NetworkInfo, selecting the button while connected or connecting
 * and deselecting it while disconnected or disconnecting.
 */
package com.zenrinor.launcher.swidget.switcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.ImageButton;

public class DataRoamStateReceiver extends BroadcastReceiver {
    private final ImageButton mImageButton;

    public DataRoamStateReceiver(Context context, ImageButton imageButton) {
        mImageButton = imageButton;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Any exception in the lookup or the checks, such as a null NetworkInfo on a device
            // without a mobile network type, is logged and leaves the button unchanged.
            NetworkInfo activeNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

                // Suspended and unknown states match neither test, so the button keeps its
                // previous selection.
                if (activeNetInfo.getState() == NetworkInfo.State.CONNECTED || activeNetInfo.getState() == NetworkInfo.State.CONNECTING ) {
                    mImageButton.setSelected(true);
                } else if (activeNetInfo.getState() == NetworkInfo.State.DISCONNECTED || activeNetInfo.getState() == NetworkInfo.State.DISCONNECTING) {
                    mImageButton.setSelected(false);
                }
            }

        } catch (Exception e) {
            Log.d("DataRoamStateReceiver", "fail receive data roam state");
        }
    }

}
