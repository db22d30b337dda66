/*
 * Keeps one permanent notification with shortcut buttons and live on/off icons for mobile data,
 * flashlight and Wi-Fi. The constructor wires each button to a payload PendingIntent and
 * subscribes to the three switch controllers. Each state callback swaps that button's top drawable
 * in the shared RemoteViews. It then re-posts the notification under the fixed id 20003, replacing
 * the one already shown.
 */
package com.zenrinor.launcher.notification.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.zenrinor.launcher.R;
import com.zenrinor.launcher.swidget.switcher.DataRoamController;
import com.zenrinor.launcher.swidget.switcher.FlashlightController;
import com.zenrinor.launcher.swidget.switcher.WifiController;

public class ToolsNotificationController implements
        DataRoamController.OnDataStateChangeListener,
        FlashlightController.OnFlashlightSwitchListener,
        WifiController.OnWifiStateChangeListener {
    private Context context;
    private RemoteViews remoteViews;
    private Notification notification;

    /**
     * Makes the notification's buttons (each tap goes through NotificationReceiveActivity to the
     * launcher's NotificationUtils.handleNotificationClick with its tools_* click action) and
     * registers with the three switch controllers, each of which reports its state at once, so the
     * notification is posted by the time this returns.
     */
    public ToolsNotificationController(Context context) {
        // The application context is kept because this object stays registered as a listener with
        // the singleton controllers.
        this.context = context.getApplicationContext();
        remoteViews = new RemoteViews(this.context.getPackageName(), R.layout.notification_tools_layout);
        setClickAction(R.id.tools_speedup, "tools_speedup");
        setClickAction(R.id.tools_search, "tools_search");
        setClickAction(R.id.tools_all_apps, "tools_all_apps");
        setClickAction(R.id.tools_flashlight, "tools_flashlight");
        setClickAction(R.id.tools_data, "tools_data");
        setClickAction(R.id.tools_wifi, "tools_wifi");
        setClickAction(R.id.tools_settings, "tools_settings");
        DataRoamController.getInstance(this.context).addOnDataStateChangeListener(this);
        FlashlightController.getInstance().addOnFlashlightSwitchListener(this);
        WifiController.getInstance(this.context).addOnWifiStateChangeListener(this);
    }

    /**
     * Each tools_* action maps to its own id in NotificationPayload (20004 to 20010), and that id
     * becomes the request code, so the seven buttons keep separate PendingIntents.
     * FLAG_UPDATE_CURRENT refreshes the extras when a matching one already exists.
     */
    private void setClickAction(int id, String clickAction) {
        remoteViews.setOnClickPendingIntent(id, new NotificationPayload(clickAction)
                .buildPendingIntent(context, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    private void updateNotification() {
        // The Notification is built once and cached. Later calls re-post the same object, whose
        // content is the shared remoteViews changed by the callbacks.
        if (notification == null) {
            NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(context).
                    setWhen(System.currentTimeMillis()).
                    setPriority(NotificationCompat.PRIORITY_MAX).setOngoing(true).
                    setContent(remoteViews).
                    setSmallIcon(R.drawable.logo_notify);
            notification = nBuilder.build();
            // Assigning flags replaces all flags the builder set with just these two, keeping the
            // notification ongoing and not clearable by the user.
            notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(20003, notification);
    }

    private void setDrawables(int id, int topDrawable) {
        // Only the top drawable is set; 0 for left, right and bottom leaves those sides empty.
        remoteViews.setTextViewCompoundDrawables(id, 0, topDrawable, 0, 0);
    }

    /**
     * Static, so it needs no instance; it stops the Wi-Fi and data receivers behind two of the
     * three callbacks below.
     */
    public static void unregisterReceivers(Context context) {
        WifiController.unregisterReceiver(context);
        DataRoamController.unregisterReceiver(context);
    }

    @Override
    public void onDataStateChanged(boolean dataEnabled) {
        setDrawables(R.id.tools_data, dataEnabled ? R.drawable.swidget_switcher_dataroam_enable : R.drawable.notification_tools_data_off);
        updateNotification();
    }

    @Override
    public void onFlashlightSwitched(boolean isOn) {
        setDrawables(R.id.tools_flashlight, isOn ?
                R.drawable.swidget_switcher_flashlight_enable : R.drawable.notification_tools_flashlight_off);
        updateNotification();
    }

    @Override
    public void onWifiStateChanged(int state) {
        Log.d(getClass().getSimpleName(), "onWifiStateChanged：" + state);
        // states follow WifiManager: 0 disabling, 1 disabled, 2 enabling, 3 enabled, 4 unknown
        switch (state) {
            case 3:
            // Enabling already shows the on icon, so the button switches as soon as Wi-Fi starts
            // turning on.
            case 2:
                setDrawables(R.id.tools_wifi, R.drawable.swidget_switcher_waln_enable);
                break;
            case 0:
            case 1:
            case 4:
                setDrawables(R.id.tools_wifi, R.drawable.notification_tools_wifi_off);
                break;
            // Any other value leaves the icon as it is, but the notification is still re-posted.
            default:
                break;
        }
        updateNotification();
    }
}
