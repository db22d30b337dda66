/*
 * Builds and posts one notification from a payload, a title, a text and icons. The RemoteMessage
 * constructor takes the title, body and large-icon URL from the message and picks a bundled large
 * icon from the payload's id. The other constructor takes these values directly and sets no large
 * icon resource. show gets the click PendingIntent and the id from the payload, so a later
 * notification with the same id replaces the one already shown.
 */
package com.zenrinor.launcher.notification.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.zenrinor.launcher.R;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class PushNotification {

    private Context context;
    private NotificationPayload payload;

    private int smallIconRes;
    /**
     * 0 means no bundled large icon; buildNotification then leaves the large icon out unless a
     * bitmap was set.
     */
    private int largeIconRes = 0;
    private Bitmap largeIcon;
    private String iconLargeUrl;
    private String title;
    private String text;

    public PushNotification(Context context, NotificationPayload payload, String title, String text, int smallIconRes) {
        this.context = context;
        this.payload = payload;
        this.title = title;
        this.text = text;
        this.smallIconRes = smallIconRes;
    }

    public PushNotification(Context context, RemoteMessage remoteMessage) {
        this.context = context;
        payload = new NotificationPayload(remoteMessage);
        setLargeIconRes(payload.getIconResId());
        smallIconRes = R.drawable.logo_notify;
        populateFromMessage(remoteMessage);
    }

    private void populateFromMessage(RemoteMessage remoteMessage) {
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        String title = notification.getTitle();
        // An empty or missing title falls back to the app name.
        if (TextUtils.isEmpty(title)) {
            title = context.getString(R.string.app_name);
        }
        this.title = title;
        this.text = notification.getBody();
        Map<String, String> data = remoteMessage.getData();
        if (data != null) {
            iconLargeUrl = data.get("icon_large");
        }
    }

    public void setLargeIconRes(int resId) {
        largeIconRes = resId;
    }

    public void setLargeIcon(Bitmap bitmap) {
        largeIcon = bitmap;
    }

    public boolean hasRemoteIcon() {
        // The http prefix also accepts https URLs; any other scheme, or a missing icon_large,
        // means no download.
        return !TextUtils.isEmpty(iconLargeUrl) && iconLargeUrl.startsWith("http");
    }

    public String getIconLargeUrl() {
        return iconLargeUrl;
    }

    public NotificationCompat.Builder buildNotification() {
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(smallIconRes)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true);
        // Sound is added only when getCurrentHour returns 5 or more, so earlier hours post
        // silently.
        if (NotificationUtils.getCurrentHour() >= 5) {
            builder.setSound(defaultSoundUri);
        }
        // A bitmap from setLargeIcon wins over largeIconRes. A decoded resource is stored in
        // largeIcon, so later builds reuse it without decoding again.
        if (largeIcon == null) {
            if (largeIconRes == 0) {
                // no icon to set, just return
                return builder;
            } else {
                largeIcon = BitmapFactory.decodeResource(context.getResources(), largeIconRes);
            }
        }
        builder.setLargeIcon(largeIcon);
        return builder;
    }


    public void show() {
        PendingIntent pendingIntent = payload.getPendingIntent(context);

        NotificationCompat.Builder builder = buildNotification();
        builder.setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(payload.getNotificationId(), builder.build());
    }

    public int getNotificationId() {
        return payload.getNotificationId();
    }

    public String getMessageId() {
        return payload.getMessageId();
    }
}
