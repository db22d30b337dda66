// The missing receiver of the store's install referrer: it hands the referrer to InstallReporter.
package com.zenrinor.launcher.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Receives com.android.vending.INSTALL_REFERRER and reports the install with its "referrer" extra,
 * encoded as one query value; without the extra there is nothing to report.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            InstallReporter.reportInstall(context, Uri.encode(referrer));
        }
    }
}
