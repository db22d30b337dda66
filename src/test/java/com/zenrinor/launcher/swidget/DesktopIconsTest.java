/*
 * Places the launcher's tool widgets on the desktop through the widgets picker and taps them, with
 * a StubServer behind launcher.server and the sample apps installed before the launcher starts.
 * place() clicks the picker row tagged with the provider's ComponentName and returns the view
 * inside the first placed widget. await() then alternates moving the main looper's clock with real
 * sleeps, because the boost result, the ad and the wallpaper download also make progress outside
 * the main looper. WallpaperDrawable, installed through @Config, replaces the wallpaper manager's
 * getDrawable for every test here. Started activities are read from the launcher's shadow.
 */
package com.zenrinor.launcher.swidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrinor.launcher.R;
import com.zenrinor.launcher.SampleApps;
import com.zenrinor.launcher.WidgetContainer;
import com.zenrinor.launcher.ZenriNor;
import com.zenrinor.launcher.swidget.speedup.MemoryManager;
import com.zenrinor.launcher.swidget.speedup.view.BoostResultDialog;
import com.zenrinor.launcher.tools.cpucooler.CpuScanActivity;
import com.zenrinor.launcher.weather.WeatherActivity;
import com.zenrinor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The speed-up, cooler, random-wallpaper and weather icons placed from the widgets picker. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DesktopIconsTest.WallpaperDrawable.class)
public class DesktopIconsTest {
    /**
     * Test host only: Robolectric's wallpaper shadow keeps the bitmap set but answers getDrawable() with null.
     * This one answers it as a device does, after a while spent reading the wallpaper's file.
     */
    @Implements(WallpaperManager.class)
    public static class WallpaperDrawable extends ShadowWallpaperManager {
        @Implementation
        protected Drawable getDrawable() throws InterruptedException {
            Thread.sleep(300);
            // This is the system wallpaper's bitmap as last set; when none was set it is null, and
            // so is the drawable.
            Bitmap set = getBitmap(WallpaperManager.FLAG_SYSTEM);
            return set == null ? null : new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), set);
        }
    }

    private ZenriNor launcher;
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
        System.setProperty("launcher.server", server.baseUrl());
        SampleApps.installDefaults(RuntimeEnvironment.getApplication());
        launcher = SampleApps.startLauncher();
    }

    @After
    public void stop() {
        System.clearProperty("launcher.server");
        server.stop();
    }

    /** Puts the widget of the provider on the desktop through the picker; its view (child 0). */
    private View place(Class<?> provider) {
        launcher.pubshowWidgetsView(false, true);
        ViewGroup list = launcher.getWidgetsView().findViewById(R.id.widgets_list);
        ComponentName cn = new ComponentName(launcher, provider);
        // Every row whose tag equals the provider's ComponentName is clicked, and all other rows
        // are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (cn.equals(list.getChildAt(i).getTag())) {
                list.getChildAt(i).performClick();
            }
        }
        // Takes the first widget the workspace holds for this provider; its child 0 is the view
        // the tests tap.
        WidgetContainer widget = launcher.getWorkspace().getWidgetsForProvider(cn).get(0);
        return widget.getChildAt(0);
    }

    private static boolean await(Callable<Boolean> condition) throws Exception {
        // Up to 1000 rounds, each moving the looper 200 ms ahead and sleeping 20 ms of real time,
        // so both delayed main-thread work and background threads progress. The worst case is 200
        // s of looper time and 20 s of sleep.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        // Returns false instead of throwing, so the caller's assertTrue reports the failure.
        return false;
    }

    @Test
    public void speedupTapBoostsThenShowsTheResult() throws Exception {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // availMem is derived from MemoryManager's own total, scaled by 1024 x 1024 and then by
        // 6/10, so the figure stays consistent with what MemoryManager reports.
        info.availMem = new MemoryManager(launcher).getTotalMemory() * 1024 * 1024 * 6 / 10;
        shadowOf((ActivityManager) launcher.getSystemService(ActivityManager.class)).setMemoryInfo(info);
        // The expected percentage is read from MemoryManager before the tap, not computed in the
        // test.
        int used = new MemoryManager(launcher).getRunMemoryPercent();
        place(SpeedupWidget.class).performClick();
        // Waits until the latest dialog is a BoostResultDialog; that same dialog is then polled
        // for the percent text and the ad.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof BoostResultDialog));
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(await(() -> ((TextView) result.findViewById(R.id.memory_pencent_text)).getText().toString()
                .equals(used + "%")));
        // the ad that loaded meanwhile slides in over the result
        assertTrue(await(() -> result.findViewById(R.id.boost_ad_parent).getVisibility() == View.VISIBLE));
        // Once the ad shows, the result frame is gone and the ad carries a title.
        assertEquals(View.GONE, result.findViewById(R.id.boost_result_fl).getVisibility());
        assertFalse(((TextView) result.findViewById(R.id.boost_ad_title)).getText().toString().isEmpty());
        // the dock and the search bar, hidden while the star shows, are back
        assertEquals(View.VISIBLE, launcher.getHotseat().getVisibility());
        assertEquals(View.VISIBLE, launcher.getSearchBar().getVisibility());
    }

    @Test
    public void coolerTapOpensTheCooler() {
        place(CoolerWidget.class).performClick();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(CpuScanActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void wallpaperChangeThenCancelRestoresTheOldOne() throws Exception {
        WallpaperManager manager = WallpaperManager.getInstance(launcher);
        Bitmap old = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // An 8 x 8 bitmap, whose width is the marker for 'still the old wallpaper' in the waits
        // below.
        old.eraseColor(0xFF112233);
        manager.setBitmap(old);
        // the download's worker sets the new wallpaper in real time: until then the spin's frames
        // (30 s of the looper's clock) come only as the clock moves, in small steps
        ShadowChoreographer.setPaused(true);
        // The tap starts the download, and the request reaching the stub server is awaited before
        // the clock is moved.
        place(SwitchWallpaperWidget.class).performClick();
        assertNotNull(server.awaitRequest("/v1/wallpapers/random", 5000));
        View dialog = launcher.findViewById(R.id.launcher_alert_dialog);
        // At most 500 rounds of 10 ms of looper time and 20 ms of sleep, ending early once the set
        // bitmap's width is no longer 8.
        for (int i = 0; i < 500 && shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth() == 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(20);
        }
        // Frames run normally again before the test waits for the cancel button.
        ShadowChoreographer.setPaused(false);
        assertTrue(shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth() != 8);
        assertTrue(await(() -> launcher.findViewById(R.id.cancel_switch) != null));
        View button = launcher.findViewById(R.id.cancel_switch);
        int[] at = new int[2];
        // The DOWN goes one pixel inside the button's top-left screen position and is dispatched
        // to the launcher_alert_dialog view. Only a DOWN is sent, with no UP.
        button.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        dialog.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1, 0));
        // the old wallpaper (8 x 8, kept as a JPEG) comes back
        assertTrue(await(() -> shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth() == 8));
    }

    @Test
    public void weatherTapOpensTheWeatherScreen() {
        // The tap goes to the weather_widget view inside the placed widget, not to the widget's
        // root.
        place(WeatherWidgetThree.class).findViewById(R.id.weather_widget).performClick();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(WeatherActivity.class.getName(), started.getComponent().getClassName());
    }
}
