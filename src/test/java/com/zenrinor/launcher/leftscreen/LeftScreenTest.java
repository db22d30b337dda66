/*
 * Robolectric tests of the launcher's left screen and of the app manager. Each test runs with a
 * StubServer whose base URL is published as the launcher.server system property, and both are
 * undone afterwards. The weather test sets Paris as the only city, swipes the workspace right and
 * polls until the temperature appears. It then checks the cards, closes the screen, and removes
 * the launcher's window to see the cards' adapter drop out of WeatherModel's listeners. The app
 * manager test checks that a row's uninstall button starts a delete intent for that app's package.
 */
package com.zenrinor.launcher.leftscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrinor.launcher.Gestures;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.SampleApps;
import com.zenrinor.launcher.Workspace;
import com.zenrinor.launcher.ZenriNor;
import com.zenrinor.launcher.leftscreen.activity.AppManageActivity;
import com.zenrinor.launcher.weather.WeatherModel;
import com.zenrinor.launcher.weather.api.model.City;
import com.zenrinor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The left screen and its cards. */
@RunWith(RobolectricTestRunner.class)
public class LeftScreenTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("launcher.server", server.baseUrl());
    }

    @After
    public void stopServer() {
        // Cleared before the server stops, so no later code reads the URL of a stopped server.
        System.clearProperty("launcher.server");
        server.stop();
    }

    /** A swipe to the right across the first page. */
    private static void swipeRight(Workspace workspace) {
        // A touch stream at half height: down at 10% of the width, then eight moves 10 ms apart
        // from 20% to 90%, then up at 90% after 100 ms. For example, on a 480-px wide workspace x
        // goes 48, then 96 to 432 in steps of 48, and ends at 432.
        int y = workspace.getHeight() / 2;
        int w = workspace.getWidth();
        long t = SystemClock.uptimeMillis();
        workspace.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.1f, y, 0));
        for (int i = 1; i <= 8; i++) {
            workspace.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    w * (0.1f + 0.1f * i), y, 0));
        }
        workspace.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, w * 0.9f, y, 0));
    }

    @Test
    public void swipeRightOnTheFirstPageShowsTheLeftScreenWithTheWeather() throws Exception {
        // the weather service's start and the weather settings' list: Paris
        WeatherModel model = WeatherModel.getInstance().initClient(RuntimeEnvironment.getApplication());
        City paris = new City.CityBuilder().id("Paris").name("Paris").geoCoord(2.35, 48.86).build();
        // Paris is the only city, so it is the one the left screen shows.
        model.setCities(new ArrayList<>(Collections.singletonList(paris)));
        ZenriNor launcher = SampleApps.startLauncher();

        swipeRight(launcher.getWorkspace());
        View leftScreen = launcher.findViewById(R.id.left_screen);
        assertEquals(View.VISIBLE, leftScreen.getVisibility());
        TextView temp = null;
        // Polls up to 500 times, 10 ms apart, idling the main looper each time, until the
        // temperature view exists and has text. If it never fills, temp can still be null and the
        // assert below throws.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            temp = (TextView) leftScreen.findViewById(R.id.curr_temp);
            if (temp != null && temp.getText().length() > 0) {
                break;
            }
            Thread.sleep(10);
        }
        // A whole number with an optional minus and a degree sign. The daily range below is two
        // such values joined by a tilde.
        assertTrue(temp.getText().toString().matches("-?\\d+\u00b0"));
        assertEquals("Paris", ((TextView) leftScreen.findViewById(R.id.curr_city)).getText().toString());
        assertEquals("Today", ((TextView) leftScreen.findViewById(R.id.daily_one)
                .findViewById(R.id.daily_forecast_date)).getText().toString());
        assertTrue(((TextView) leftScreen.findViewById(R.id.daily_five).findViewById(R.id.daily_temp_range))
                .getText().toString().matches("-?\\d+\u00b0~-?\\d+\u00b0"));
        // the speed-up card joins the cards when the screen shows
        assertNotNull(leftScreen.findViewById(R.id.boost_btn));

        launcher.onBackPressed();
        // Back closes the left screen, which becomes GONE.
        assertEquals(View.GONE, leftScreen.getVisibility());

        // the launcher's window goes, as when it is destroyed: the weather model lets its cards go
        Object cards = ((RecyclerView) leftScreen.findViewById(R.id.recyclerview)).getAdapter();
        // The listener list is private, so it is read by reflection. The adapter must be in it
        // while the window is attached and out of it afterwards.
        java.lang.reflect.Field listeners = WeatherModel.class.getDeclaredField("mOnWeatherModelChangeListeners");
        listeners.setAccessible(true);
        assertTrue(((List<?>) listeners.get(model)).contains(cards));
        // removeViewImmediate detaches the decor view at once, so the listener removal is checked
        // right after with no idle.
        launcher.getWindowManager().removeViewImmediate(launcher.getWindow().getDecorView());
        assertFalse(((List<?>) listeners.get(model)).contains(cards));
    }
    @Test
    public void appManageListsInstalledAppsAndUninstallsOne() {
        // An extra app with a known label gives a row to find.
        SampleApps.install(RuntimeEnvironment.getApplication(), "com.example.maps", "Maps");
        AppManageActivity activity = Robolectric.buildActivity(AppManageActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.app_manage_list);
        // The ListView creates row views only during layout, so it is measured at exactly 480 by
        // 800 and laid out first.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // The label's grandparent is the row, which holds the uninstall button.
        View row = (View) Gestures.find(list, TextView.class, "Maps").getParent().getParent();

        row.findViewById(R.id.app_manage_uninstall).performClick();
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        // The data is a package: URI naming the app to remove.
        assertEquals("package:com.example.maps", uninstall.getDataString());
    }
}
