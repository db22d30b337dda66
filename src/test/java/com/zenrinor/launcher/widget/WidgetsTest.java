/*
 * Robolectric tests of the launcher's widget picker on a launcher started with the default sample
 * apps. addWidget opens the picker as the menu does and clicks a cell of widgets_list by index;
 * from these tests, index 0 is the date/time widget, 1 the second date/time widget, 5 to 7 the
 * three weather widgets and 9 the quick toggles. The tests then find the placed widget through the
 * workspace by provider and check its text, span, persistence across a second launcher start, its
 * effect on ringer and brightness settings, its registration with WeatherModel, and what a tap on
 * the date starts.
 */
package com.zenrinor.launcher.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrinor.launcher.CellLayout;
import com.zenrinor.launcher.Gestures;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.SampleApps;
import com.zenrinor.launcher.WidgetContainer;
import com.zenrinor.launcher.WidgetItemInfo;
import com.zenrinor.launcher.ZenriNor;
import com.zenrinor.launcher.swidget.DataTimeWidget;
import com.zenrinor.launcher.swidget.SwitcherWidget;
import com.zenrinor.launcher.swidget.WeatherWidget;
import com.zenrinor.launcher.swidget.WeatherWidgetThree;
import com.zenrinor.launcher.swidget.WeatherWidgetTwo;
import com.zenrinor.launcher.weather.WeatherModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** The widgets picker puts the date/time widget on the desktop, where it is kept. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * A new launcher is started before each test, so state the tests rely on lives in storage,
     * settings or the package manager.
     */
    private ZenriNor launcher;
    private ComponentName provider;

    @Before
    public void start() throws Exception {
        // The default apps are installed before the launcher starts, so its first load already
        // sees them.
        SampleApps.installDefaults(RuntimeEnvironment.getApplication());
        launcher = SampleApps.startLauncher();
        provider = new ComponentName(launcher, DataTimeWidget.class);
    }

    /** Opens the picker as the launcher menu does and chooses its index-th widget. */
    private void addWidget(int index) {
        // The visibility assert comes before the lookup, so a picker that didn't open fails here
        // rather than with a null child.
        launcher.pubshowWidgetsView(false, true);
        assertTrue(launcher.isWidgetsViewVisible());
        ((android.view.ViewGroup) launcher.getWidgetsView().findViewById(R.id.widgets_list))
                .getChildAt(index).performClick();
    }

    /**
     * Follows the device's 24-hour setting: 21:05 reads "21:05" with it and "9:05" without it.
     */
    private static String time() {
        boolean is24 = DateFormat.is24HourFormat(RuntimeEnvironment.getApplication());
        return new SimpleDateFormat(is24 ? "HH:mm" : "h:mm").format(new Date());
    }

    @Test
    public void chosenDateTimeWidgetShowsTheTimeAndIsKept() throws Exception {
        // the picker's label and size read on its light background
        View cell = ((ViewGroup) launcher.getWidgetsView().findViewById(R.id.widgets_list)).getChildAt(0);
        // The picker's background has to be a ColorDrawable or the cast fails; a luminance gap
        // above 0.5 means each label is much darker than the background.
        float background = Color.luminance(((ColorDrawable) launcher.getWidgetsView().getBackground()).getColor());
        for (int id : new int[] {R.id.widget_name, R.id.widget_dims}) {
            assertTrue(background - Color.luminance(((TextView) cell.findViewById(id)).getCurrentTextColor()) > 0.5f);
        }
        // The time is read before and after the add, so a minute that rolls over during placement
        // still matches one of the two.
        String before = time();
        addWidget(0);
        String after = time();
        assertFalse(launcher.isWidgetsViewVisible());
        List<WidgetContainer> widgets = launcher.getWorkspace().getWidgetsForProvider(provider);
        assertEquals(1, widgets.size());
        String shown = ((TextView) widgets.get(0).findViewById(R.id.swidget_datetime_time)).getText().toString();
        assertTrue(shown, shown.equals(before) || shown.equals(after));
        WidgetItemInfo info = (WidgetItemInfo) widgets.get(0).getTag();
        // The date/time widget spans 4 cells across.
        assertEquals(4, info.spanX);

        // A second launcher instance has to load the widget from storage, so matching cell and
        // span show it was saved.
        ZenriNor restarted = SampleApps.startLauncher();
        widgets = restarted.getWorkspace().getWidgetsForProvider(provider);
        assertEquals(1, widgets.size());
        WidgetItemInfo kept = (WidgetItemInfo) widgets.get(0).getTag();
        assertEquals(info.cellX, kept.cellX);
        assertEquals(info.cellY, kept.cellY);
        assertEquals(4, kept.spanX);
        // it covers its four cells
        CellLayout page = (CellLayout) restarted.getWorkspace().getChildAt(0);
        // cellX + 3 is the last of the four spanned cells: with cellX 0, cell (3, cellY) must
        // still return the same container.
        assertEquals(widgets.get(0), page.getChildAt(kept.cellX + 3, kept.cellY));
    }

    /** The quick toggles, placed from the picker, change the ringer mode and the brightness, and show their state. */
    @Test
    public void placedQuickTogglesChangeTheRingerAndTheBrightness() {
        AudioManager audio = (AudioManager) launcher.getSystemService(Context.AUDIO_SERVICE);
        // The ringer and brightness are set to a known start state first, because the asserted
        // results depend on it.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        ContentResolver resolver = launcher.getContentResolver();
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 70);
        addWidget(9);
        View toggles = launcher.getWorkspace().getWidgetsForProvider(
                new ComponentName(launcher, SwitcherWidget.class)).get(0);
        toggles.findViewById(R.id.switcher_ringer).performClick();
        // One click moves the ringer from normal to vibrate.
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        toggles.findViewById(R.id.switcher_brightness).performClick();
        // One click moves manual brightness from 70 to 150; -1 is the fallback if the setting is
        // missing.
        assertEquals(150, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));
        // Wi-Fi, data and flashlight show their state (selected) in another colour
        ViewGroup row = (ViewGroup) toggles.findViewById(R.id.switcher_ringer).getParent();
        for (int i = 0; i < 3; i++) {
            ImageView toggle = (ImageView) row.getChildAt(i);
            toggle.setSelected(true);
            // getCurrent picks the drawable for the view's present state, so reading it while
            // selected and again while not compares the two state colours; each must be a
            // GradientDrawable.
            int on = ((GradientDrawable) toggle.getDrawable().getCurrent()).getColor().getDefaultColor();
            toggle.setSelected(false);
            assertNotEquals(on, ((GradientDrawable) toggle.getDrawable().getCurrent()).getColor().getDefaultColor());
        }
    }

    /** The weather widgets follow the weather model while placed, and a removed one is let go. */
    @Test
    public void removedWeatherWidgetsStopListeningToTheWeather() throws Exception {
        // The private listener list of the WeatherModel singleton is read by reflection once;
        // later contains checks see changes only while the model keeps that same list object.
        java.lang.reflect.Field field = WeatherModel.class.getDeclaredField("mOnWeatherModelChangeListeners");
        field.setAccessible(true);
        List<?> listeners = (List<?>) field.get(WeatherModel.getInstance());
        Class<?>[] weatherWidgets = {WeatherWidget.class, WeatherWidgetTwo.class, WeatherWidgetThree.class};
        for (int i = 0; i < 3; i++) {
            // Picker indices 5, 6 and 7 are matched in order with the three classes in
            // weatherWidgets.
            addWidget(5 + i);
            WidgetContainer placed = launcher.getWorkspace().getWidgetsForProvider(
                    new ComponentName(launcher, weatherWidgets[i])).get(0);
            View weather = placed.findViewById(R.id.weather_widget);
            // The registered listener is the inner view with id weather_widget, not the widget
            // container.
            assertTrue(listeners.contains(weather));
            ((ViewGroup) placed.getParent()).removeView(placed); // as the context menu's delete does
            // Removing the container from its parent must take its view out of the listeners,
            // without any other call.
            assertFalse(listeners.contains(weather));
        }
    }

    /** Tapping the date opens the first calendar that is installed; with none, nothing starts. */
    @Test
    public void dateOpensAnInstalledCalendarOnly() {
        // Index 1 places DataTimeWidgetTwo, whose date view is clicked below.
        addWidget(1);
        View date = launcher.getWorkspace().getWidgetsForProvider(
                new ComponentName(launcher, com.zenrinor.launcher.swidget.datetime.DataTimeWidgetTwo.class))
                .get(0).findViewById(R.id.swidget_datetime_date);
        date.performClick();
        // With no calendar installed, the click starts nothing and the started-activity queue
        // stays empty.
        assertNull(shadowOf(launcher).getNextStartedActivity());

        // The package manager gets an exported activity in the calendar package, so an intent for
        // it can now resolve.
        ActivityInfo calendar = new ActivityInfo();
        calendar.packageName = "com.google.android.calendar";
        calendar.name = "com.android.calendar.AllInOneActivity";
        calendar.applicationInfo = new ApplicationInfo();
        calendar.applicationInfo.packageName = calendar.packageName;
        calendar.exported = true;
        shadowOf(launcher.getPackageManager()).addOrUpdateActivity(calendar);
        date.performClick();
        // The second click must start exactly that component.
        assertEquals(new ComponentName(calendar.packageName, calendar.name),
                shadowOf(launcher).getNextStartedActivity().getComponent());
    }
}
