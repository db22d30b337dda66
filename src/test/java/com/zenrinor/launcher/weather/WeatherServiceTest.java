/*
 * Checks the weather service's location by IP and the daily notification its timer posts. setUp
 * resets three singletons, starts a StubServer and moves the default time zone so that local time
 * is noon; tearDown restores the zone and resets the singletons again. The test turns on the
 * weather notification preference, creates the service and waits until the current-city entry has
 * weather. It then sends message 0 to the service's private handler twice. The first tick posts
 * one notification; the second, after cancelAll, posts none.
 */
package com.zenrinor.launcher.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.zenrinor.launcher.SampleApps;
import com.zenrinor.launcher.notification.push.NotificationSettings;
import com.zenrinor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/** The weather service (IP location, its timer) and the daily weather notification. */
@RunWith(RobolectricTestRunner.class)
public class WeatherServiceTest {
    private StubServer server;
    private Context context;
    /**
     * Holds the original default zone so tearDown can restore it, since TimeZone.setDefault
     * changes the zone for the whole JVM.
     */
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        WeatherScreenTest.resetStatic(WeatherModel.class, "sWeatherModel");
        WeatherScreenTest.resetStatic(WeatherService.class, "mInstance");
        WeatherScreenTest.resetStatic(NotificationSettings.class, "instance");
        server = StubServer.start(0);
        System.setProperty("launcher.server", server.baseUrl());
        context = RuntimeEnvironment.getApplication();
        // the notification comes from 9:00 on: a zone where it is noon now
        zone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // An offset of 12 minus the UTC hour puts local time at noon; at 15:00 UTC, for example,
        // the zone is GMT-3. UTC hours 0 to 23 give offsets from +12 down to -11, and all of these
        // are valid.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - utcHour)));
    }

    @After
    public void tearDown() throws Exception {
        TimeZone.setDefault(zone);
        System.clearProperty("launcher.server");
        server.stop();
        WeatherScreenTest.resetStatic(WeatherModel.class, "sWeatherModel");
        WeatherScreenTest.resetStatic(WeatherService.class, "mInstance");
        WeatherScreenTest.resetStatic(NotificationSettings.class, "instance");
    }

    @Test
    public void theServiceLocatesByIpAndItsTimerPostsTheWeatherOnceADay() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("pref_notification_weather", true).commit();
        // The commit above is synchronous, so the preference is already on when the service is
        // created.
        WeatherService service = Robolectric.buildService(WeatherService.class).create().get();
        // no fix yet: the IP location (London for the loopback) and then its weather
        assertTrue(SampleApps.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // "__current_city" is the key the model uses for the located city.
                WeatherModel.CityWeather w = WeatherModel.getInstance().getWeather("__current_city");
                return w != null && w.currentWeather != null;
            }
        }));
        WeatherModel.CityWeather current = WeatherModel.getInstance().getWeather("__current_city");
        assertEquals("London", current.city.getName());
        assertEquals(51.5074, current.city.lat, 1e-4);

        // the timer's tick
        Field field = WeatherService.class.getDeclaredField("mHandler");
        field.setAccessible(true);
        Handler handler = (Handler) field.get(service);
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        handler.sendEmptyMessage(0);
        SampleApps.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !shadowOf(manager).getAllNotifications().isEmpty();
            }
        });
        // One tick posts exactly one notification.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The content text starts with the city name followed by two spaces.
        assertTrue(shadowOf(notification).getContentText().toString().startsWith("London  "));

        manager.cancelAll();
        // A second tick on the same day posts nothing. Idling the looper lets the tick finish
        // before the count is checked.
        handler.sendEmptyMessage(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }
}
