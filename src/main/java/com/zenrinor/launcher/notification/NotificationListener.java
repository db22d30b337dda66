package com.zenrinor.launcher.notification;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.widget.Toast;

import com.zenrinor.launcher.R;

/**
 * The launcher's notification listener: with notification access granted (the system's
 * "notification access" screen), the launcher may read other apps' notifications for their
 * badges.
 */
public class NotificationListener extends NotificationListenerService {
    private static Toast sAccessTip;

    /** Whether the user has granted this listener notification access. */
    public static boolean isAccessGranted(Context context) {
        String listeners = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners");
        ComponentName self = new ComponentName(context, NotificationListener.class);
        return listeners != null && listeners.contains(self.flattenToString());
    }

    /** Opens the system's notification access screen, with a tip naming what to allow. */
    public static void requestAccess(Context context) {
        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        cancelAccessRequest(context);
        sAccessTip = Toast.makeText(context, R.string.settings_notification_access_tip, Toast.LENGTH_LONG);
        sAccessTip.show();
    }

    /** Takes the tip of requestAccess away. */
    public static void cancelAccessRequest(Context context) {
        if (sAccessTip != null) {
            sAccessTip.cancel();
            sAccessTip = null;
        }
    }
}
