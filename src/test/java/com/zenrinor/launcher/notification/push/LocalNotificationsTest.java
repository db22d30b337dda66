/*
 * Checks the throttles on two local notifications, a high-temperature notice and a speed-up
 * notice, each posted at most once while its flag stays set. The flags and singletons live in
 * static fields. So reset clears them through reflection both before and after every test, and the
 * order the tests run in cannot change what they see.
 */
package com.zenrinor.launcher.notification.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.zenrinor.launcher.swidget.speedup.TemperatureManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The local speed-up and high-temperature notifications with their throttles. */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationsTest {
    private Context context;
    private NotificationManager manager;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        reset();
    }

    @After
    public void reset() throws Exception {
        set(NotificationUtils.class, "speedupNotified", false);
        set(NotificationUtils.class, "temperatureNotified", false);
        set(NotificationSettings.class, "instance", null);
        set(TemperatureManager.class, "sInstance", null);
    }

    /**
     * Writes a static field by name despite private access. A renamed field makes getDeclaredField
     * throw NoSuchFieldException, failing the test.
     */
    private static void set(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Test
    public void aHotBatteryPostsTheTemperatureNoticeOnceInTwelveHours() {
        // Creates the temperature singleton first, so it exists to hear the battery broadcast that
        // follows.
        TemperatureManager.getInstance(context);
        context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 600));
        shadowOf(Looper.getMainLooper()).idle();

        NotificationUtils.notifyHighTemperature(context);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        assertEquals(20011, shadowOf(manager).getActiveNotifications()[0].getId());

        // cancelAll empties the manager, so a count of zero afterwards shows the second call
        // posted nothing, rather than replacing the first.
        manager.cancelAll();
        NotificationUtils.notifyHighTemperature(context);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void aFullMemoryPostsTheSpeedUpNoticeOnce() {
        // By these assertions, 60 is below the posting threshold and 80 is at or above it. The
        // later 90 is also high enough, so only the once-only flag blocks it.
        NotificationUtils.notifySpeedup(context, 60);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        NotificationUtils.notifySpeedup(context, 80);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        assertEquals(20002, shadowOf(manager).getActiveNotifications()[0].getId());

        manager.cancelAll();
        NotificationUtils.notifySpeedup(context, 90);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }
}
