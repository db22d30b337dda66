package com.zenrinor.launcher.notification;

import android.content.ComponentName;
import android.content.Context;

import com.zenrinor.launcher.LauncherApp;

/**
 * The components that calls and text messages concern: the dialer's and the messaging app's
 * launcher activities, found once.
 */
public class MessageManager {
    private static MessageManager sInstance;

    public ComponentName callComponent;
    public ComponentName smsComponent;

    private MessageManager(Context context) {
        callComponent = MissedCallListener.findDialerComponent(context);
        smsComponent = SmsListener.findSmsComponent(context);
    }

    public static synchronized MessageManager getInstance() {
        if (sInstance == null) {
            sInstance = new MessageManager(LauncherApp.getInstance().getContext());
        }
        return sInstance;
    }

    // Notification badges
    /**
     * Whether the app's badge can be shown: its count comes from its notifications, which the
     * launcher reads once notification access is granted.
     */
    public boolean checkPermission(Context context, ComponentName component) {
        return NotificationListener.isAccessGranted(context);
    }
}
