/*
 * Checks the smart lock screen and the battery lock under Robolectric. Tests that need the
 * triggers start the launcher, pick ControlService's start request out of the application shadow
 * and create the service from it. They then send screen-off broadcasts and sticky battery
 * broadcasts and read which lock activity, if any, was started and with which from extra ('sl' or
 * 'bl'). Both locks are switched on through PrefsHelper booleans set before the service starts.
 * Other tests build NewSimpleLockActivity directly to check its labels, its swipe to unlock and
 * the dialog that turns the locks off.
 */
package com.zenrinor.launcher.simplelocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zenrinor.launcher.R;
import com.zenrinor.launcher.SampleApps;
import com.zenrinor.launcher.battery.util.PrefsHelper;
import com.zenrinor.launcher.service.ControlService;
import com.zenrinor.launcher.util.VolleyHelper;
import com.zenrinor.stubserver.StubServer;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

/** The smart lock screen on screen off or while charging, started by ControlService. */
@RunWith(RobolectricTestRunner.class)
public class SmartLockTest {
    private Application app;
    private StubServer server;
    /**
     * This stays null until startControlServiceFromLauncher finds the service, which is why
     * tearDown checks it before destroying.
     */
    private ServiceController<ControlService> service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StubServer.start(0);
        System.setProperty("launcher.server", server.baseUrl());
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        System.clearProperty("launcher.server");
        server.stop();
    }

    /** The launcher starts ControlService; this runs the service it asked for. */
    private void startControlServiceFromLauncher() throws Exception {
        SampleApps.startLauncher();
        Intent started;
        // Drains the started-service queue in order, so any services started before ControlService
        // are consumed and dropped.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (ControlService.class.getName().equals(started.getComponent().getClassName())) {
                // The service is built with the very intent the launcher sent, so it sees the same
                // extras.
                service = Robolectric.buildService(ControlService.class, started).create();
                // The launcher's own activity starts are cleared, so later getNextStartedActivity
                // calls see only what the service starts.
                shadowOf(app).clearNextStartedActivities();
                return;
            }
        }
        // Reached when the queue ran empty without a ControlService start.
        throw new AssertionError("ControlService was not started");
    }

    private void battery(int status, int level) {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_STATUS, status);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, level);
        // A scale of 100 makes the level a percentage, so a level of 57 means 57%.
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        // The broadcast is sticky, so a receiver registered later, such as the lock activity's,
        // still gets the last value.
        app.sendStickyBroadcast(battery);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A screen off; it also fetches the remote config, which is let finish (bounded wait). */
    private Intent screenOff() throws InterruptedException {
        // This is set by any request that finishes on the Volley queue while the listener is
        // attached, not only by the config fetch.
        final AtomicBoolean fetched = new AtomicBoolean();
        RequestQueue.RequestFinishedListener<Object> listener = new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                fetched.set(true);
            }
        };
        RequestQueue queue = VolleyHelper.getRequestQueue(app);
        queue.addRequestFinishedListener(listener);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Intent started = null;
        // At most 500 rounds, each an idle plus a 10 ms sleep, which is about five seconds of real
        // time. Each idle lets the screen-off receiver and the queue's main-thread deliveries run.
        for (int i = 0; i < 500 && !fetched.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Only the first started activity is kept, because reading further ones would consume
            // intents that a caller might check later.
            if (started == null) {
                started = shadowOf(app).getNextStartedActivity();
            }
            Thread.sleep(10);
        }
        // The listener is removed before the assertion, so a failed wait leaves nothing attached
        // for the next screen off.
        queue.removeRequestFinishedListener(listener);
        // Fails when the fetch did not finish within the rounds, even if a lock activity was
        // started.
        assertTrue(fetched.get());
        return started;
    }

    private NewSimpleLockActivity showLockScreen() {
        // 'sl' is the same from value that a screen-off lock intent carries in the first test.
        Intent intent = new Intent(app, NewSimpleLockActivity.class).putExtra("ad_type", "du").putExtra("from", "sl");
        NewSimpleLockActivity activity = Robolectric.buildActivity(NewSimpleLockActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void screenOffOpensTheLockScreenWhenTheSmartLockIsOn() throws Exception {
        PrefsHelper.putBoolean(app, "simple_locker_open_key", true);
        startControlServiceFromLauncher();

        Intent lock = screenOff();
        assertNotNull(lock);
        assertEquals(NewSimpleLockActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals("sl", lock.getStringExtra("from"));
    }

    @Test
    public void theSmartLockIsOffUntilSwitchedOn() throws Exception {
        startControlServiceFromLauncher();
        // Without simple_locker_open_key, a screen off starts no activity.
        assertNull(screenOff());
    }

    @Test
    public void chargingOpensTheBatteryLockOncePerSessionButNotTheVeryFirstTime() throws Exception {
        PrefsHelper.putBoolean(app, "settings_battery_lock_key", true);
        startControlServiceFromLauncher();

        // The first charge the service sees starts nothing.
        battery(BatteryManager.BATTERY_STATUS_CHARGING, 40);
        assertNull(shadowOf(app).getNextStartedActivity());
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 40);
        // Unplugging and plugging in again, here at 41%, opens the battery lock with from 'bl'.
        battery(BatteryManager.BATTERY_STATUS_CHARGING, 41);
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals("bl", lock.getStringExtra("from"));
        // A further charging broadcast during the same charge, at 42%, opens nothing more.
        battery(BatteryManager.BATTERY_STATUS_CHARGING, 42);
        assertNull(shadowOf(app).getNextStartedActivity());
        // plugged in, a screen off shows the battery lock
        assertEquals("bl", screenOff().getStringExtra("from"));
    }

    @Test
    public void lockScreenShowsTheStickyBatteryLevel() {
        // No service runs here: the activity reads the sticky broadcast sent before it starts,
        // level 57 of scale 100.
        battery(BatteryManager.BATTERY_STATUS_CHARGING, 57);
        NewSimpleLockActivity activity = showLockScreen();

        assertEquals("57%", ((TextView) activity.findViewById(R.id.simple_locker_cup_battery_pb_tv)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.simple_locker_charge_tv).getVisibility());
        // Only checks that a time is shown, because its text depends on the clock.
        assertFalse(((TextView) activity.findViewById(R.id.simple_locker_time)).getText().toString().isEmpty());
    }

    /**
     * Sends one DOWN, four MOVEs evenly spaced in x and in time, and one UP, all at y = 60 and
     * sharing the down time. For fromX 10, toX 190 and 2000 ms, the moves fall at x 55, 100, 145
     * and 190, after 500, 1000, 1500 and 2000 ms.
     */
    private void drag(View view, float fromX, float toX, long millis) {
        long down = SystemClock.uptimeMillis();
        float y = 60;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 4; i++) {
            float x = fromX + (toX - fromX) * i / 4;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + millis * i / 4, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_UP, toX, y, 0));
        // A second of looper time lets any settle or finish animation complete before the caller
        // checks the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void swipingAcrossUnlocksAShortSlowDragDoesNot() {
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 80);
        NewSimpleLockActivity activity = showLockScreen();
        View swipe = activity.getSwipeBackLayout();
        int width = swipe.getWidth();
        // The width is read after setup and idle; zero would mean no layout has run.
        assertTrue(width > 0);

        // A sixth of the width over two seconds leaves the activity open, while seven tenths of it
        // in 400 ms finishes it. With a width of 1080, these are 180 px and 746 px of travel.
        drag(swipe, 10, 10 + width / 6f, 2000);
        assertFalse(activity.isFinishing());
        drag(swipe, 10, width * 0.7f, 400);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void turningItOffFromTheLockScreenStopsItNextTime() throws Exception {
        PrefsHelper.putBoolean(app, "simple_locker_open_key", true);
        PrefsHelper.putBoolean(app, "settings_battery_lock_key", true);
        NewSimpleLockActivity activity = showLockScreen();
        // The settings button opens DisableSmartChargeDialog. After its dialog_cancel button
        // closes it, neither a screen off nor a charge followed by a screen off starts a lock,
        // even though both switches were on.
        activity.findViewById(R.id.simple_locker_setting).performClick();
        DisableSmartChargeDialog dialog = (DisableSmartChargeDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(dialog.isShowing());

        startControlServiceFromLauncher();
        assertNull(screenOff());
        battery(BatteryManager.BATTERY_STATUS_CHARGING, 50);
        assertNull(screenOff());
    }
}
