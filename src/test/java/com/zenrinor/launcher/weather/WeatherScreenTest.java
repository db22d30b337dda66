/*
 * Drives the weather activity, the add-city search screen and the settings screen end to end
 * against a StubServer. setUp clears the WeatherModel and WeatherService singletons by reflection,
 * sets Celsius in the launcher preferences and starts the launcher, and tearDown clears the
 * singletons again. Cities are added through addCity, which opens the search screen from the menu,
 * types a name, waits for results and taps the first one. Results are polled with
 * SampleApps.await. Touches are sent as raw MotionEvents, so the drawer switch and the drag-sort
 * list handle them as real taps and drags.
 */
package com.zenrinor.launcher.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.SampleApps;
import com.zenrinor.launcher.weather.setting.SearchCityActivity;
import com.zenrinor.launcher.weather.setting.WeatherSettingActivity;
import com.zenrinor.launcher.weather.view.DragSortListView;
import com.zenrinor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** The weather screen, adding a city by name, units, reorder and remove, the error panel. */
@RunWith(RobolectricTestRunner.class)
public class WeatherScreenTest {
    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // The singletons outlive a single test in the same process. Without this reset, cities and
        // weather from an earlier test would carry over into the next.
        resetStatic(WeatherModel.class, "sWeatherModel");
        resetStatic(WeatherService.class, "mInstance");
        server = StubServer.start(0);
        System.setProperty("launcher.server", server.baseUrl());
        context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the model built later reads Celsius as the starting
        // unit.
        prefs().edit().putBoolean("isCelsius", true).commit();
        // the weather screen is reached from the launcher, which WeatherModel writes its settings through
        SampleApps.startLauncher();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("launcher.server");
        server.stop();
        resetStatic(WeatherModel.class, "sWeatherModel");
        resetStatic(WeatherService.class, "mInstance");
    }

    /**
     * Sets a static field to null by reflection. The name must match a field declared on cls
     * itself, or getDeclaredField throws NoSuchFieldException.
     */
    static void resetStatic(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    private android.content.SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE. The asserts read isCelsius, city_list and
        // weather_anim_enabled from this file.
        return context.getSharedPreferences(LauncherApp.getPreferencesName(), 0);
    }

    /** Types the name in the add-city screen the menu opens and taps the first place found. */
    private void addCity(WeatherActivity activity, String name) throws Exception {
        addCity(activity, name, false);
    }

    private void addCity(WeatherActivity activity, String name, boolean stopServer) throws Exception {
        // Selecting the search item only starts SearchCityActivity, so the test has to take the
        // intent and build that activity itself.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchCityActivity.class.getName(), intent.getComponent().getClassName());
        SearchCityActivity search = Robolectric.buildActivity(SearchCityActivity.class, intent).setup().get();
        ((EditText) search.findViewById(R.id.edittext)).setText(name);
        final ListView list = (ListView) search.findViewById(R.id.list_view);
        // Search results come back from the server asynchronously, so the list is polled until it
        // has at least one row.
        assertTrue(SampleApps.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() > 0;
            }
        }));
        // Stopping the server after the search has answered, but before the tap, lets the city be
        // added while its weather fetch fails. aFailedFetchShowsTheErrorPanel relies on this.
        if (stopServer) {
            server.stop();
        }
        list.performItemClick(null, 0, 0);
        // Tapping a place finishes the search screen, and the chosen city reaches the weather
        // activity through the model.
        assertTrue(search.isFinishing());
    }

    /**
     * Returns the text of the shown curr_temp view in the pager, or null if await gives up. A
     * ViewPager also keeps neighbouring pages as children, so only the one actually shown is
     * taken.
     */
    private static String shownTemperature(final WeatherActivity activity) throws Exception {
        final TextView[] temp = new TextView[1];
        SampleApps.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View page = activity.findViewById(R.id.weather_pager);
                ((ViewPager) page).getChildCount();
                for (int i = 0; i < ((ViewPager) page).getChildCount(); i++) {
                    View child = ((ViewPager) page).getChildAt(i);
                    TextView t = (TextView) child.findViewById(R.id.curr_temp);
                    // A page whose text is still empty has not been filled in yet. If several
                    // pages match, the last one found wins.
                    if (t != null && t.isShown() && t.getText().length() > 0) {
                        temp[0] = t;
                    }
                }
                return temp[0] != null;
            }
        });
        return temp[0] == null ? null : temp[0].getText().toString();
    }

    @Test
    public void aCityAddedByNameShowsItsPageInTheChosenUnit() throws Exception {
        final WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        addCity(activity, "Paris");
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.weather_pager);
        // the located city without a fix leaves the list when another city comes
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("Paris", ((TextView) activity.findViewById(R.id.city_name)).getText().toString());
        assertTrue(SampleApps.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                WeatherModel.CityWeather w = WeatherModel.getInstance().getWeather(0);
                return w.currentWeather != null;
            }
        }));
        WeatherModel.CityWeather paris = WeatherModel.getInstance().getWeather(0);
        assertEquals("°C", paris.currentWeather.units.tempUnit);
        // The page shows the integer from getTemperatureSafe followed by a degree sign, with no
        // unit letter.
        assertEquals(WeatherUtils.getTemperatureSafe(paris.currentWeather) + "°", shownTemperature(activity));
        int celsius = WeatherUtils.getTemperatureSafe(paris.currentWeather);

        // the drawer's °F switches the unit: the page is fetched again in °F
        RecyclerView drawer = (RecyclerView) activity.findViewById(R.id.abc_weather_rv);
        // The unit row is the second to last row of the drawer, just above the animation row used
        // in the next test.
        int unitRow = drawer.getAdapter().getItemCount() - 2;
        drawer.findViewHolderForAdapterPosition(unitRow).itemView.findViewById(R.id.weather_fahrenheit).performClick();
        assertTrue(SampleApps.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                WeatherModel.CityWeather w = WeatherModel.getInstance().getWeather(0);
                return w.currentWeather != null && "°F".equals(w.currentWeather.units.tempUnit);
            }
        }));
        assertTrue(!prefs().getBoolean("isCelsius", true));
        int fahrenheit = WeatherUtils.getTemperatureSafe(WeatherModel.getInstance().getWeather(0).currentWeather);
        // The °F figure is fetched anew rather than converted, so it is checked against celsius ×
        // 9/5 + 32 within 2. For example, 15 °C gives 59, and anything from 57 to 61 passes.
        assertEquals(celsius * 9 / 5f + 32, fahrenheit, 2);
        assertEquals(fahrenheit + "°", shownTemperature(activity));
    }

    @Test
    public void theDrawersAnimationRowStoresATapOnItsSwitchAndReadsOnADarkPanel() throws Exception {
        WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        ColorDrawable panel = (ColorDrawable) activity.findViewById(R.id.nav_view).getBackground();
        // A luminance below 0.2 means the drawer panel is dark.
        assertTrue(Color.luminance(panel.getColor()) < 0.2f);
        RecyclerView drawer = (RecyclerView) activity.findViewById(R.id.abc_weather_rv);
        shadowOf(Looper.getMainLooper()).idle();
        // The last drawer row holds the animation switch.
        View row = drawer.findViewHolderForAdapterPosition(drawer.getAdapter().getItemCount() - 1).itemView;
        View animSwitch = row.findViewById(R.id.weather_anim_switch);
        // getLeft is relative to the switch's parent, so this x lands on the switch within the
        // row's coordinates only when that parent is the row itself.
        float x = animSwitch.getLeft() + animSwitch.getWidth() / 2f;
        touch(row, MotionEvent.ACTION_DOWN, x, row.getHeight() / 2f);
        touch(row, MotionEvent.ACTION_UP, x, row.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idle();
        // The default of true means this passes only if false was actually written.
        assertTrue(!prefs().getBoolean("weather_anim_enabled", true));
    }

    @Test
    public void theSettingsReorderAndRemoveCities() throws Exception {
        WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        addCity(activity, "Paris");
        addCity(activity, "Tokyo");
        // the drawer: a tap on a city shows its page, and the check mark moves to it
        final RecyclerView drawer = (RecyclerView) activity.findViewById(R.id.abc_weather_rv);
        shadowOf(Looper.getMainLooper()).idle();
        // Drawer rows run one ahead of pager pages: a tap on row 1 shows page 0, which is Paris,
        // and row 2 is Tokyo.
        drawer.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.weather_pager)).getCurrentItem());
        drawer.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Tokyo", ((TextView) activity.findViewById(R.id.city_name)).getText().toString());
        // Only the row of the city being shown has its check mark visible.
        assertEquals(View.INVISIBLE, drawer.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.city_checked).getVisibility());
        assertEquals(View.VISIBLE, drawer.findViewHolderForAdapterPosition(2).itemView
                .findViewById(R.id.city_checked).getVisibility());

        activity.findViewById(R.id.edit_city).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WeatherSettingActivity.class.getName(), intent.getComponent().getClassName());
        WeatherSettingActivity settings = Robolectric.buildActivity(WeatherSettingActivity.class, intent).setup().get();
        DragSortListView list = (DragSortListView) settings.findViewById(R.id.dslv);
        shadowOf(Looper.getMainLooper()).idle();
        // The settings list has one row per city, Paris then Tokyo, in the order they were added.
        assertEquals(2, list.getChildCount());

        // drag Tokyo's handle onto the first row
        View handle = list.getChildAt(1).findViewById(R.id.drag_handle);
        // The handle's left is relative to its parent, so the parent's left is added to get a
        // coordinate within the list.
        float x = handle.getLeft() + handle.getWidth() / 2f + ((View) handle.getParent()).getLeft();
        float y = list.getChildAt(1).getTop() + list.getChildAt(1).getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        // Dropping two pixels below the first row's top puts Tokyo in slot 0. The asserts show the
        // new order reaches both the model and the city_list preference.
        touch(list, MotionEvent.ACTION_MOVE, x, list.getChildAt(0).getTop() + 2);
        touch(list, MotionEvent.ACTION_UP, x, list.getChildAt(0).getTop() + 2);
        assertEquals("Tokyo", WeatherModel.getInstance().getCities().get(0).getName());
        // The stored city_list string now begins with Tokyo's entry.
        assertTrue(prefs().getString("city_list", "").startsWith("Tokyo###Tokyo"));

        // tap Paris's remove button
        shadowOf(Looper.getMainLooper()).idle();
        // After the drag, row 1 holds Paris.
        View remove = list.getChildAt(1).findViewById(R.id.click_remove);
        float rx = remove.getLeft() + remove.getWidth() / 2f + ((View) remove.getParent()).getLeft();
        float ry = list.getChildAt(1).getTop() + list.getChildAt(1).getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, rx, ry);
        touch(list, MotionEvent.ACTION_UP, rx, ry);
        // Only Tokyo is left, both in the model and in city_list.
        assertEquals(1, WeatherModel.getInstance().getCities().size());
        assertTrue(!prefs().getString("city_list", "").contains("Paris"));

        // its units: °F is kept
        settings.findViewById(R.id.weather_fahrenheit).performClick();
        assertTrue(!prefs().getBoolean("isCelsius", true));
        shadowOf(Looper.getMainLooper()).idle();
        // The weather pager follows the removal and keeps a single page.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.weather_pager)).getAdapter().getCount());
    }

    private static void touch(View view, int action, float x, float y) {
        // Each event gets a fresh time and a metaState of 0. recycle returns it to the pool after
        // dispatch, so it must not be used afterwards.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aFailedFetchShowsTheErrorPanel() throws Exception {
        final WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        // The port is kept so the server can later restart at the same base URL, which
        // launcher.server still names.
        int port = server.port();
        addCity(activity, "Paris", true);
        final View[] panel = new View[1];
        assertTrue(SampleApps.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ViewPager pager = (ViewPager) activity.findViewById(R.id.weather_pager);
                for (int i = 0; i < pager.getChildCount(); i++) {
                    View p = pager.getChildAt(i).findViewById(R.id.location_error);
                    if (p != null && p.getVisibility() == View.VISIBLE) {
                        panel[0] = p;
                    }
                }
                return panel[0] != null;
            }
        }));
        // The panel's tip text is the network-error string.
        assertEquals(context.getString(R.string.weather_error_network),
                ((TextView) panel[0].findViewById(R.id.error_tips)).getText().toString());

        // the server is back: the panel's refresh shows the weather
        server = StubServer.start(port);
        // Refreshing from the panel fetches again for the same city, now from the restarted
        // server.
        panel[0].findViewById(R.id.refresh).performClick();
        assertTrue(SampleApps.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Success means the panel is no longer visible and the model holds weather for
                // city 0.
                return panel[0].getVisibility() != View.VISIBLE
                        && WeatherModel.getInstance().getWeather(0).currentWeather != null;
            }
        }));
        assertEquals(WeatherUtils.getTemperatureSafe(WeatherModel.getInstance().getWeather(0).currentWeather) + "°",
                shownTemperature(activity));
    }
}
