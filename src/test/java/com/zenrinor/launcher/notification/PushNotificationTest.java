/*
 * Checks how a push message becomes a notification and how a tap on it is routed through the
 * launcher. The first test starts the launcher and feeds MyFirebaseMessagingService a message
 * built from a Bundle of data keys. It reads the posted notification back from the shadow
 * notification manager, then replays each hop of the tap by hand. The notification's intent opens
 * NotificationReceiveActivity, which starts the launcher, and the launcher's new intent opens the
 * weather screen. The second test checks that an unknown click_action posts nothing.
 */
package com.zenrinor.launcher.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.zenrinor.launcher.SampleApps;
import com.zenrinor.launcher.ZenriNor;
import com.zenrinor.launcher.notification.push.MyFirebaseMessagingService;
import com.zenrinor.launcher.notification.push.NotificationReceiveActivity;
import com.zenrinor.launcher.weather.WeatherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A push message becomes a notification whose tap the launcher routes. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    @Test
    public void weatherPushOpensTheWeatherScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The launcher must already be running, because its handling of the forwarded new intent
        // is what opens the target screen.
        ActivityController<ZenriNor> launcher = Robolectric.buildActivity(ZenriNor.class).setup();
        SampleApps.idleUntilLoaded();

        // The Bundle is the message's raw data: click_action picks the target, and the
        // gcm.notification keys become the title and body.
        Bundle message = new Bundle();
        message.putString("click_action", "weather");
        message.putString("message_id", "w-1");
        message.putString("gcm.notification.title", "Rain tomorrow");
        message.putString("gcm.notification.body", "Take an umbrella");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(message));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // 20001 is the id this push must be posted under; null means nothing was posted there.
        Notification notification = shadowOf(nm).getNotification(20001);
        assertNotNull(notification);
        assertEquals("Rain tomorrow", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Take an umbrella", notification.extras.getString(Notification.EXTRA_TEXT));

        // the tap: the notification's intent, then the launcher brought forward with its extras
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotificationReceiveActivity.class.getName(), tap.getComponent().getClassName());
        // Only create is run, because the activity forwards the intent while it is being created.
        // The forwarded launcher intent is then read from the shadow application.
        Robolectric.buildActivity(NotificationReceiveActivity.class, tap).create();
        Intent toLauncher = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ZenriNor.class.getName(), toLauncher.getComponent().getClassName());
        // Hands the forwarded intent to the running launcher as a new intent, which starts the
        // weather screen.
        launcher.newIntent(toLauncher);

        // getNextStartedActivity pops the queue, so this returns the activity started after the
        // launcher intent was taken.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WeatherActivity.class.getName(), opened.getComponent().getClassName());
        // The weather screen must stay open when built from the routed intent and its extras.
        assertFalse(Robolectric.buildActivity(WeatherActivity.class, opened).setup().get().isFinishing());
    }

    @Test
    public void aMessageWithAnUnknownActionIsNotShown() {
        Bundle message = new Bundle();
        message.putString("click_action", "nothing_known");
        message.putString("gcm.notification.title", "Hello");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(message));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Zero notifications in total, not just none under one id.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }
}
