/*
 * Holds a notification's extras in a Bundle and derives from them the notification id, the icon,
 * the analytics ids and the PendingIntent fired on click. Remote pushes copy the message's data
 * map in. Locally made tool buttons store only a click action. fromIntent rebuilds a payload from
 * a clicked intent's extras. The click_action string drives the rest: it picks the id, the id
 * picks the icon, and the id is reused as the PendingIntent request code.
 */
package com.zenrinor.launcher.notification.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.zenrinor.launcher.R;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class NotificationPayload {

    private Bundle extras;
    private boolean openActivity = true;
    /**
     * -1 marks the id as not yet computed; getNotificationId caches its result here on the first
     * call.
     */
    private int notificationId = -1;

    private NotificationPayload(Bundle extras) {
        this.extras = extras;
    }

    public NotificationPayload(RemoteMessage message) {
        Map<String, String> data = message.getData();
        extras = new Bundle();
        // An empty or missing data map leaves the Bundle empty and unmarked, so getMessageFrom
        // then reports background and getNotificationId gives 0.
        if (data != null && !data.isEmpty()) {
            for (String key: data.keySet()) {
                extras.putString(key, data.get(key));
            }
            extras.putString("message_from", "remote");
        }
    }

    public NotificationPayload(String clickAction) {
        extras = new Bundle();
        extras.putString("click_action", clickAction);
        extras.putString("message_from", "local");
    }

    /**
     * Returns null when the intent has no extras or no non-empty click_action, so callers must
     * check for null.
     */
    public static NotificationPayload fromIntent(Intent intent) {
        if (intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            String clickAction = bundle.getString("click_action");
            if (!TextUtils.isEmpty(clickAction)) {
                return new NotificationPayload(bundle);
            }
        }
        return null;
    }

    public PendingIntent getPendingIntent(Context context) {
        // FLAG_ONE_SHOT lets this pending intent be sent only once.
        return buildPendingIntent(context, PendingIntent.FLAG_ONE_SHOT);
    }

    /**
     * The notification id doubles as the request code, so payloads with different ids get separate
     * PendingIntents. With FLAG_UPDATE_CURRENT, a later payload with the same id replaces the
     * extras of an earlier one.
     */
    public PendingIntent buildPendingIntent(Context context, int flags) {
        Intent notifyIntent;
        PendingIntent pendingIntent;
        if (openActivity) {
            notifyIntent = new Intent(context, NotificationReceiveActivity.class);
            notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notifyIntent.putExtras(extras);
            pendingIntent = PendingIntent.getActivity(context, getNotificationId(), notifyIntent, flags);
        } else {
            notifyIntent = new Intent(context, NotificationBroadcastReceiver.class);
            notifyIntent.putExtras(extras);
            pendingIntent = PendingIntent.getBroadcast(context, getNotificationId(), notifyIntent, flags);
        }
        return pendingIntent;
    }

    public String getClickAction() {
        return extras.getString("click_action");
    }

    public int getNotificationId() {
        // Example: theme_update gives 10000, which getIconResId maps to the theme drawable. url
        // gives 100000 plus a random 0 to 9999, so url pushes land in 100000 to 109999 and usually
        // do not replace each other. A null or unrecognised action gives 0.
        if (notificationId == -1) {
            String clickAction = getClickAction();
            if ("theme_update".equals(clickAction)) {
                notificationId = 10000;
            } else if ("wallpaper_update".equals(clickAction)) {
                notificationId = 10002;
            } else if ("url".equals(clickAction)) {
                notificationId = 100000 + (int)(Math.random() * 10000);
            } else if ("set_default".equals(clickAction)) {
                notificationId = 20000;
            }   else if ("url".equals(clickAction)) {
                notificationId = 100000 + (int)(Math.random() * 10000);
            } else if ("weather".equals(clickAction)) {
                notificationId = 20001;
            } else if ("speedup".equals(clickAction)) {
                notificationId = 20002;
            } else if ("tools_speedup".equals(clickAction)) {
                notificationId = 20004;
            } else if ("tools_search".equals(clickAction)) {
                notificationId = 20005;
            } else if ("tools_all_apps".equals(clickAction)) {
                notificationId = 20006;
            } else if ("tools_settings".equals(clickAction)) {
                notificationId = 20010;
            } else if ("tools_flashlight".equals(clickAction)) {
                notificationId = 20007;
            } else if ("tools_data".equals(clickAction)) {
                notificationId = 20008;
            } else if ("tools_wifi".equals(clickAction)) {
                notificationId = 20009;
            } else if ("temperature".equals(clickAction)) {
                notificationId = 20011;
            } else {
                notificationId = 0;
            }

            Log.d("NotificationIntent", "getNotificationId: " + notificationId);
        }
        return notificationId;
    }

    public String getMessageId() {
        // Falls back to the click action when no message_id was sent, so analytics still get a
        // label.
        String messageId = extras.getString("message_id");
        if (TextUtils.isEmpty(messageId)) {
            return getClickAction();
        } else {
            return messageId;
        }
    }

    public String getMessageFrom() {
        String messageFrom = extras.getString("message_from");
        if (TextUtils.isEmpty(messageFrom)) {
            return "background";
        } else {
            return messageFrom;
        }
    }

    public String getData() {
        return extras.getString("data");
    }

    public int getIconResId() {
        int resId = R.drawable.ic_logo_notify;
        // Called only to fill the cached field the switch reads. Only the theme and wallpaper ids
        // get their own drawable; every other id keeps the default logo.
        getNotificationId();
        switch (notificationId) {
            case 10000:
                resId = R.drawable.theme;
                break;
            case 10002:
                resId = R.drawable.wallpaper;
                break;
            default:
                // keep icon
                break;
        }
        return resId;
    }
}
