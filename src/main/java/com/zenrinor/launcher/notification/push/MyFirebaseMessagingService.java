/*
 * Turns each incoming Firebase message into a PushNotification and shows it, sometimes after
 * fetching a large icon over the network. onMessageReceived builds the notification and shows it
 * only when its id is positive. When the message carries an http(s) icon URL, the icon is first
 * fetched with a one-off Volley queue. Both paths end in showNotificationWithIcon. A receive event
 * is tracked for every message, whether shown or not.
 */
package com.zenrinor.launcher.notification.push;

import android.graphics.Bitmap;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private void showNotification(PushNotification notification) {
        showNotificationWithIcon(notification, null);
    }

    private void showNotificationWithIcon(PushNotification notification, Bitmap iconLarge) {
        if (iconLarge != null) {
            notification.setLargeIcon(iconLarge);
        }
        notification.show();
    }

    /**
     * A new queue is made for each icon and stopped in both callbacks, so it serves only this one
     * request. On failure the notification still appears, just without the downloaded bitmap. A
     * max width and height of 0 leave the bitmap unscaled.
     */
    private void loadLargeIconAndShow(final PushNotification notification) {
        final RequestQueue queue = Volley.newRequestQueue(this);
        ImageRequest request = new ImageRequest(notification.getIconLargeUrl(),
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        queue.stop();
                        showNotificationWithIcon(notification, bitmap);
                    }
                }, 0, 0,
                Bitmap.Config.ARGB_8888, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                showNotification(notification);
            }
        });
        queue.add(request);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        PushNotification notification = new PushNotification(this, remoteMessage);
        // An id of 0 means the click action is missing or not recognised by
        // NotificationPayload.getNotificationId, so such messages are never displayed.
        if (notification.getNotificationId() > 0) {
            if (notification.hasRemoteIcon()) {
                // icon exists
                loadLargeIconAndShow(notification);
            } else {
                showNotification(notification);
            }
        }
        AnalyticsTracker.track("notification", notification.getMessageId(), "receive");
    }

}
