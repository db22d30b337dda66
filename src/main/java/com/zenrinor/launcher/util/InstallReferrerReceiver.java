// The missing receiver of the store's install referrer: it hands the referrer to InstallReporter.
package com.zenrinor.launcher.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives com.android.vending.INSTALL_REFERRER and reports the install with its "referrer" extra,
 * as the store sent it.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        InstallReporter.reportInstall(context, intent.getStringExtra("referrer"));
    }
}
