/*
 * Tests the launcher's ongoing tools notification. It checks that the notification cannot be
 * cleared, that its remote view lists the seven tools, and that its Wi-Fi button turns Wi-Fi on
 * with the icon following. The remote view is inflated into a throwaway FrameLayout so its real
 * views can be inspected and clicked. The Wi-Fi tap is replayed hop by hop: the click starts
 * NotificationReceiveActivity, which forwards to the launcher, whose new intent does the
 * switching. A state-change broadcast then refreshes the notification.
 */
package com.zenrinor.launcher.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenrinor.launcher.Gestures;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.SampleApps;
import com.zenrinor.launcher.ZenriNor;
import com.zenrinor.launcher.notification.push.NotificationReceiveActivity;
import com.zenrinor.launcher.notification.push.ToolsNotificationController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The launcher's ongoing tools notification shows the tools; its Wi-Fi button switches Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class ToolsNotificationTest {
    /**
     * Inflates the RemoteViews into a fresh parent on each call, so the result reflects the
     * notification as posted at that moment.
     */
    private static View show(Context context, Notification notification) {
        return notification.contentView.apply(context, new FrameLayout(context));
    }

    /**
     * getCompoundDrawables returns left, top, right and bottom, so index 1 is the icon above the
     * label; the shadow reports which resource it was created from.
     */
    private static int topIcon(View tools, int id) {
        return shadowOf(((TextView) tools.findViewById(id)).getCompoundDrawables()[1]).getCreatedFromResId();
    }

    @Test
    public void toolsShowAndTheWifiToggleFlips() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts off so both the first icon and the later flip are known.
        wifi.setWifiEnabled(false);
        // Robolectric ends no launcher of an earlier test: their switch controllers go, as in onDestroy
        ToolsNotificationController.unregisterReceivers(app);
        ActivityController<ZenriNor> launcher = Robolectric.buildActivity(ZenriNor.class).setup();
        SampleApps.idleUntilLoaded();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(20003);
        assertNotNull(notification);
        // With FLAG_NO_CLEAR set, a clear-all leaves the notification in place.
        assertTrue((notification.flags & Notification.FLAG_NO_CLEAR) != 0);
        View tools = show(app, notification);
        for (String tool : new String[]{"Boost", "Search", "Apps", "Flashlight", "Data", "Wi-Fi", "Settings"}) {
            assertNotNull(tool, Gestures.find(tools, TextView.class, tool));
        }
        assertEquals(R.drawable.notification_tools_wifi_off, topIcon(tools, R.id.tools_wifi));

        // The click fires the button's pending intent, which Robolectric records as a started
        // activity.
        tools.findViewById(R.id.tools_wifi).performClick();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NotificationReceiveActivity.class.getName(), tap.getComponent().getClassName());
        Robolectric.buildActivity(NotificationReceiveActivity.class, tap).create();
        // Wi-Fi changes only once the launcher receives the forwarded intent.
        launcher.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(wifi.isWifiEnabled());

        // The state-change broadcast triggers the refresh; idling runs the receiver before the
        // notification is read again.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Read again by id, because the refreshed notification replaces the earlier one under the
        // same id.
        tools = show(app, shadowOf(nm).getNotification(20003));
        assertEquals(R.drawable.swidget_switcher_waln_enable, topIcon(tools, R.id.tools_wifi));
    }
}
