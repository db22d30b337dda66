/*
 * Drives the lucky spin screen and the daily spin count that GiftWallpaperUtil saves in the app's
 * preferences. Each test starts a StubServer on a free port and publishes its URL in the
 * "launcher.server" system property before the activity opens; tearDown clears the property, stops
 * the server and unpauses the Choreographer. The spin test pauses frames so the wheel turns only
 * as looper time is advanced. It then finds the result in a window added to the window manager,
 * not in the activity's own views. The day rollover is checked by saving a day of the month other
 * than today's.
 */
package com.zenrinor.launcher.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.tools.gift.GiftActivity;
import com.zenrinor.launcher.tools.gift.wallpaper.GiftWallpaperUtil;
import com.zenrinor.launcher.util.ChargeSettings;
import com.zenrinor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

/** Lucky spin: ten spins a day, counted down by each spin. */
@RunWith(RobolectricTestRunner.class)
public class GiftTest {
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the wallpaper prize asks the store's random wallpaper
        server = StubServer.start(0);
        System.setProperty("launcher.server", server.baseUrl());
    }

    @After
    public void tearDown() throws Exception {
        // Cleared so a later test does not use the URL of a stopped server.
        System.clearProperty("launcher.server");
        server.stop();
        // Undoes the pause from the spin test even when that test fails, so later tests get their
        // frames.
        ShadowChoreographer.setPaused(false);
    }

    private GiftActivity open() {
        // setup() runs the activity through create, start and resume.
        return Robolectric.buildActivity(GiftActivity.class).setup().get();
    }

    @Test
    public void aSpinCountsDownAndShowsItsResult() {
        // the wheel's frames come only as the clock moves, so it still turns a second after the tap
        ShadowChoreographer.setPaused(true);
        GiftActivity gift = open();
        TextView times = (TextView) gift.findViewById(R.id.text_spin_times);
        // With fresh preferences, the count starts at the daily ten.
        assertEquals("You have 10 spins left today", times.getText().toString());

        gift.findViewById(R.id.pointer_btn).performClick();
        // The count drops at the tap, before the wheel stops.
        assertEquals("You have 9 spins left today", times.getText().toString());
        assertEquals(9, GiftWallpaperUtil.getLotteryTimes(app));
        // a second tap while the wheel turns takes no spin
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        gift.findViewById(R.id.pointer_btn).performClick();
        assertEquals(9, GiftWallpaperUtil.getLotteryTimes(app));
        // One plus nine seconds of looper time let the wheel stop and the result window appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        // The result is a window added through the window manager, so it is found among that
        // manager's views.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        boolean result = false;
        // Iterates a copy, since removing a window changes the manager's list.
        for (View window : new ArrayList<>(windows.getViews())) {
            if (window.findViewById(R.id.spin_next) != null) {
                result = true;
                // closed, so that a prize image loaded late doesn't lay it out in a later test
                gift.getWindowManager().removeViewImmediate(window);
            }
        }
        assertTrue(result);
    }

    @Test
    public void noSpinIsLeftAfterTenADay() {
        // With zero spins saved, a tap must neither turn the wheel nor take the count below zero.
        GiftWallpaperUtil.saveLotteryTimes(app, 0);
        GiftActivity gift = open();
        gift.findViewById(R.id.pointer_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        // The wheel's rotation stays at 0, so no spin began.
        assertEquals(0f, gift.findViewById(R.id.lucky_spin).getRotation(), 0f);
        assertEquals(0, GiftWallpaperUtil.getLotteryTimes(app));
    }

    @Test
    public void aCountFromAnotherDayIsTenAgain() {
        GiftWallpaperUtil.saveLotteryTimes(app, 3);
        // Day of the month, which is what the saved "last_save_time" value is compared against
        // here.
        int today = Calendar.getInstance().get(Calendar.DATE);
        // Saves a day other than today: yesterday, or 2 on the 1st, for example 14 on the 15th;
        // the saved count of 3 then reads as the daily 10.
        ChargeSettings.put(app, LauncherApp.getPreferencesName(), "last_save_time", today == 1 ? 2 : today - 1);
        assertEquals(10, GiftWallpaperUtil.getLotteryTimes(app));
    }
}
