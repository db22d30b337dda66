package com.zenrinor.launcher.notification;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Text messages: finds the messaging app, whose launcher icon they concern.
 */
public class SmsListener {

    /** The launcher activity of the app that sends text messages by default; null without one. */
    public static ComponentName findSmsComponent(Context context) {
        return MissedCallListener.findLauncherComponent(context,
                new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")));
    }
}
