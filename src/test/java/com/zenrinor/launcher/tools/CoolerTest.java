/*
 * Drives the CPU cooler through its launcher entry, the scan screen, the result screen and its
 * countdown, and checks the parsing of top output. CoolerLauncher chooses between the scan and the
 * result screen by the "clear_time" value in the app's preferences. The scan hands over to
 * CoolResultActivity with an "animAction" extra once its thread finishes. Because the scan runs on
 * its own thread, tests idle the main looper and sleep in turns until the next activity is
 * started. The result screen's animation runs on looper time, which showResult advances.
 */
package com.zenrinor.launcher.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.theme.ad.AdUtil;
import com.zenrinor.launcher.tools.cpucooler.CoolResultActivity;
import com.zenrinor.launcher.tools.cpucooler.CpuScanActivity;
import com.zenrinor.launcher.tools.cpucooler.util.AppUtils;
import com.zenrinor.launcher.tools.cpucooler.util.CoolerLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/** The CPU cooler (scan, result). This host has no process list, so the scan finds nothing. */
@RunWith(RobolectricTestRunner.class)
public class CoolerTest {
    /**
     * The application the launcher entry is given, so the activities it starts are recorded on
     * this application's shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Idles the main looper until the activity starts another one (the scan runs on its own thread). */
    private static Intent nextStarted(Activity activity) throws InterruptedException {
        // Up to 500 rounds of idle + 10 ms sleep, about five seconds: idling runs what the scan
        // thread posted to the main looper, and sleeping gives that thread time to reach its end.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("nothing started");
    }

    /**
     * Expects a TextView under the id; another view type fails with a ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private CoolResultActivity showResult(Intent intent) {
        CoolResultActivity result = Robolectric.buildActivity(CoolResultActivity.class, intent).setup().get();
        // Three seconds of looper time end the snow animation, after which the result panel must
        // be visible and the animation hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, result.findViewById(R.id.cool_down_result).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.layout_snow_anim).getVisibility());
        return result;
    }

    @Test
    public void coolerScansAndEndsOnNothingToCool() throws Exception {
        CoolerLauncher.startCooler(app);
        // With no recent clean, the launcher entry opens the scan screen.
        Intent scan = shadowOf(app).getNextStartedActivity();
        assertEquals(CpuScanActivity.class.getName(), scan.getComponent().getClassName());

        CpuScanActivity activity = Robolectric.buildActivity(CpuScanActivity.class, scan).setup().get();
        // no thermal reading here: the screen shows its 37 °C default
        assertTrue(text(activity, R.id.temperature_text).startsWith("37.0˚C  " + app.getString(R.string.cpu_main_normal_des)));

        Intent next = nextStarted(activity);
        // The scan finishes itself as it starts the result screen.
        assertTrue(activity.isFinishing());
        assertEquals(CoolResultActivity.class.getName(), next.getComponent().getClassName());
        // The scan passes 97, where a recent clean (see the test below) passes 99.
        assertEquals(97, next.getIntExtra("animAction", -1));

        CoolResultActivity result = showResult(next);
        // The scan found no processes, so the result shows the no-process message.
        assertEquals(app.getString(R.string.no_process_optimized_result_msg), text(result, R.id.cool_result_text));
        result.findViewById(R.id.main_title_left_button).performClick();
        assertTrue(result.isFinishing());
    }

    @Test
    public void aTemperatureFromTheCoolerIconReachesTheScanScreen() throws Exception {
        // The temperature is given as 45.6, yet the scan screen shows "45.0", so the fraction is
        // not carried through.
        CoolerLauncher.startCoolerWithTemperature(app, 45.6f);
        Intent scan = shadowOf(app).getNextStartedActivity();
        CpuScanActivity activity = Robolectric.buildActivity(CpuScanActivity.class, scan).setup().get();
        assertTrue(text(activity, R.id.temperature_text).startsWith("45.0˚C  " + app.getString(R.string.cpu_main_unnormal_des)));
        // Above the normal range, the screen shows the abnormal description and a warning-red
        // title bar.
        assertEquals(app.getColor(R.color.main_page_warning_red),
                ((ColorDrawable) activity.findViewById(R.id.main_title).getBackground()).getColor());
    }

    @Test
    public void withinThreeMinutesOfACleanTheCoolerShowsTheResultAgain() {
        // One minute ago (60 * 1000 ms) lies within the three minutes; commit() writes
        // synchronously, so startCooler reads the new value.
        app.getSharedPreferences(LauncherApp.getPreferencesName(), Context.MODE_PRIVATE).edit()
                .putLong("clear_time", System.currentTimeMillis() - 60 * 1000).commit();
        CoolerLauncher.startCooler(app);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(CoolResultActivity.class.getName(), next.getComponent().getClassName());
        // The launcher entry skips the scan and goes straight to the result screen with 99.
        assertEquals(99, next.getIntExtra("animAction", -1));
        CoolResultActivity result = showResult(next);
        assertEquals(app.getString(R.string.cool_result_already_cool_msg), text(result, R.id.cool_result_text));
    }

    @Test
    public void afterACleanTheResultCountsDownToCooledWithItsAd() {
        // A plain intent with no animAction extra shows the cooling countdown.
        CoolResultActivity result = showResult(new Intent(app, CoolResultActivity.class));
        assertEquals(app.getString(R.string.cool_result_cooling_msg), text(result, R.id.cool_result_text));
        assertTrue(text(result, R.id.cool_result_second).endsWith(" s"));
        assertEquals(View.VISIBLE, result.findViewById(R.id.cool_result_ad_rl).getVisibility());
        // The ad card's title is "Ad " followed by the cooler's placement id.
        assertEquals("Ad " + AdUtil.adPlacementId, text(result, R.id.cool_result_ad_title));

        // The 31 more seconds of looper time let the countdown run out; then the cooled message
        // shows and the seconds are hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(app.getString(R.string.cool_result_cooled_msg), text(result, R.id.cool_result_text));
        assertEquals(View.GONE, result.findViewById(R.id.cool_result_second).getVisibility());
    }

    @Test
    public void theScanReadsTopsTenColumnRowsAfterItsHeaderOnly() {
        // Of the five lines (summary, header, two ten-column rows, a four-column row), the parse
        // keeps only the com.example.hot row.
        String top = "User 5%, System 3%\n"
                + "  PID PR CPU% S  #THR     VSS     RSS PCY UID      Name\n"
                + " 1234  0  12% S    40  1000K    52M  fg u0_a50   com.example.hot\n"
                + "  321  0   1% S     3   900K     2M  fg root     /system/bin/vold\n"
                + "  999  0   0% S\n";
        List<String[]> rows = AppUtils.parseTopOutput(top);
        assertEquals(1, rows.size());
        // Columns keep the order of the header: index 2 is CPU%, index 9 the name.
        assertEquals("12%", rows.get(0)[2]);
        assertEquals("com.example.hot", rows.get(0)[9]);
    }
}
