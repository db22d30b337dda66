/*
 * Robolectric tests of the app lock. They cover the lock manager screen, setting, entering and
 * changing the PIN, the forgotten-PIN question and the usage-access guide. They also cover the
 * detect service that opens the PIN screen for a locked app in front, the lockout after wrong
 * PINs, and locking again on screen off. Each test starts with the default sample apps installed
 * and the launcher started, and tearDown destroys a detect service if the test made one. Screens
 * are driven by clicking their keys and buttons and then advancing the main looper. The asserts
 * check the stored preferences, the activities started, and LauncherApp's and LockoutManager's
 * state.
 */
package com.zenrinor.launcher.lockapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrinor.launcher.Gestures;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.SampleApps;
import com.zenrinor.launcher.lockapp.lockout.LockoutManager;
import com.zenrinor.launcher.lockapp.service.AppLockDetectService;
import com.zenrinor.launcher.preference.LauncherPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.time.Duration;

/** App lock (L2-L5): the manager, the PINs, the detect service, the lockout, the guide. */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
    private Application app;
    /**
     * Set only by the detect-service test. It stays null otherwise, which tearDown checks before
     * destroying it.
     */
    private ServiceController<AppLockDetectService> service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SampleApps.installDefaults(app);
        SampleApps.startLauncher();
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    private static void idle(long millis) {
        // idleFor moves the looper's clock forward by the given time and runs what falls due, so
        // delayed work such as the PIN check and the lockout countdown can be reached. idle(0)
        // runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps the keys of the digits on a PIN screen; the check runs 50 ms after the fourth. */
    private static void typePin(Activity activity, String pin) {
        // Index i holds the key of digit i, so c - '0' maps a digit character to its key. For
        // example, '7' gives index 7, number_seven.
        int[] keys = {R.id.number_zero, R.id.number_one, R.id.number_two, R.id.number_three,
                R.id.number_four, R.id.number_five, R.id.number_six, R.id.number_seven,
                R.id.number_eight, R.id.number_nine};
        for (char c : pin.toCharArray()) {
            activity.findViewById(keys[c - '0']).performClick();
        }
        // 100 ms covers the 50 ms delay of the check after the fourth digit.
        idle(100);
    }

    private static View row(Activity activity, String title) {
        // Idles first so that list rows the activity posted are bound before the title is searched
        // for. The title's parent is the row returned.
        idle(0);
        TextView name = Gestures.find(activity.getWindow().getDecorView(), TextView.class, title);
        return (View) name.getParent();
    }

    private Intent nextStarted() {
        // Read from the application, which also sees starts made outside an activity, such as by
        // the detect service.
        return shadowOf(app).getNextStartedActivity();
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static LauncherPreferences prefs() {
        return LauncherPreferences.getInstance();
    }

    /** Usage access: MODE_ALLOWED once granted, MODE_DEFAULT (a device's first state) before. */
    private void setUsageAccess(int mode) {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // The mode is set for this app's own uid and package.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    private static void answer(AlertDialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.password)).setText(text);
        // The positive button submits the text just typed into the password field.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    @Test
    public void lockAnAppInTheManagerAndSetAPin() {
        ActivityController<AppLockManagerActivity> manager =
                Robolectric.buildActivity(AppLockManagerActivity.class).setup();
        AppLockManagerActivity activity = manager.get();
        // the first-run picker checks the dialer by default
        assertTrue(((CheckBox) row(activity, "Phone").findViewById(R.id.checkbox)).isChecked());
        View mail = row(activity, "Mail");
        // Clicking the row checks Mail's box, so Mail and Phone are both picked.
        mail.performClick();
        assertTrue(((CheckBox) mail.findViewById(R.id.checkbox)).isChecked());

        activity.findViewById(R.id.btn_enable_protection).performClick();
        // With no PIN set yet, enabling protection starts the set-PIN screen with action set.
        Intent set = shadowOf(activity).getNextStartedActivity();
        assertEquals("set", set.getStringExtra("action"));
        // The manager is paused and stopped as it would be behind the new screen, and restarted
        // later.
        manager.pause().stop();
        AppLockSetPasswordActivity pin = start(AppLockSetPasswordActivity.class, set);
        typePin(pin, "1234");
        // The second entry confirms the first. Only after both match is the PIN stored and the
        // screen finished.
        typePin(pin, "1234");
        assertEquals("1234", prefs().getAppLockPassword());
        assertTrue(pin.isFinishing());
        // After a first PIN, the flow goes on to the security question screen.
        assertEquals(SecuritySettingActivity.class.getName(),
                shadowOf(pin).getNextStartedActivity().getComponent().getClassName());

        // back in the manager: the switch list; leaving it keeps the locked apps
        manager.restart().resume();
        idle(0);
        assertNotNull(activity.findViewById(R.id.app_lock_switch_status));
        manager.pause();
        // After leaving the manager, getApps(1, true) returns two apps: Phone, checked by default,
        // and Mail.
        assertEquals(2, LauncherApp.getInstance().getModel().getApps(1, true).size());
    }

    @Test
    public void aLockedAppInFrontOpensThePinScreen() throws Exception {
        // a device's settings app has the usage-access screen, which the service checks for
        SampleApps.install(app, "com.example.settings", "Settings", Settings.ACTION_USAGE_ACCESS_SETTINGS);
        prefs().setLockPassword("1234");
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        // The service is created and given a start command with flags 0 and start id 1.
        service = Robolectric.buildService(AppLockDetectService.class).create().startCommand(0, 1);
        ActivityController<AppLockManagerActivity> manager =
                Robolectric.buildActivity(AppLockManagerActivity.class).setup();
        AppLockManagerActivity activity = manager.get();
        idle(0);
        // Turns app lock on with its switch row, then locks Mail before the manager pauses.
        activity.findViewById(R.id.ll_app_lock_switch).performClick();
        assertTrue(prefs().isAppLockEnabled());
        row(activity, "Mail").performClick();
        manager.pause();

        ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
        // A usage record for the mail package. Its range runs from 0 to Long.MAX_VALUE and its
        // last use is Long.MAX_VALUE / 2, later than the emulated clock, so it covers the
        // service's query.
        usage.addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder
                .newBuilder().setPackageName("com.example.mail").setFirstTimeStamp(0)
                .setLastTimeStamp(Long.MAX_VALUE).setLastTimeUsed(Long.MAX_VALUE / 2).build());
        Intent started = null;
        // The service works apart from the test: up to 200 waits of 10 ms, idling the main looper
        // each time, until an activity start is recorded.
        for (int i = 0; i < 200 && started == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            started = nextStarted();
        }
        assertNotNull(started);
        assertEquals(AppLockEnterPasswordActivity.class.getName(), started.getComponent().getClassName());
        // The launcher also marks the PIN screen as showing.
        assertTrue(LauncherApp.getInstance().isPasswordScreenShowing());
    }

    @Test
    public void fiveWrongPinsLockTheScreenForAMinute() {
        prefs().setLockPassword("1234");
        AppLockEnterPasswordActivity pin = start(AppLockEnterPasswordActivity.class, new Intent());
        TextView tips = pin.findViewById(R.id.password_tips);
        // Four wrong PINs leave the tip empty. The fifth starts the lockout.
        for (int i = 0; i < 4; i++) {
            typePin(pin, "1111");
        }
        assertEquals("", tips.getText().toString());
        typePin(pin, "1111");
        // State 4 after the fifth failure, with a tip counting down from 01:00.
        assertEquals(4, LockoutManager.getInstance().getLockState());
        assertTrue(tips.getText().toString().contains("01:00"));
        // locked out: even the right PIN is ignored
        typePin(pin, "1234");
        // While locked out, the right PIN does not finish the screen.
        assertFalse(pin.isFinishing());

        // Advancing 60 s ends the countdown and clears the tip. Then the right PIN finishes the
        // screen, turns app lock off and resets the threshold time to 0.
        idle(60_000);
        assertEquals("", tips.getText().toString());
        typePin(pin, "1234");
        assertTrue(pin.isFinishing());
        assertFalse(LauncherApp.getInstance().isAppLockActive());
        assertEquals(0, LockoutManager.getInstance().getThresholdTime());
    }

    @Test
    public void forgotPinAnswersTheSecurityQuestionAndSetsANewOne() {
        prefs().setLockPassword("1234");
        // The dialog must then show entry 1 of the security question array.
        prefs().setSecurityQuestionIndex(1);
        prefs().setSecurityQuestionAnswer("Rex");
        AppLockEnterPasswordActivity pin = start(AppLockEnterPasswordActivity.class, new Intent());
        shadowOf(pin).clickMenuItem(R.id.action_forgot_password);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView question = dialog.findViewById(R.id.question);
        assertEquals(pin.getResources().getStringArray(R.array.security_settings_questions)[1],
                question.getText().toString());
        // Lower-case rex does not match the stored Rex, so no set-PIN screen is started.
        answer(dialog, "rex");
        assertNull(shadowOf(pin).getNextStartedActivity());
        shadowOf(pin).clickMenuItem(R.id.action_forgot_password);
        answer((AlertDialog) ShadowDialog.getLatestDialog(), "Rex");

        Intent set = shadowOf(pin).getNextStartedActivity();
        // From this path the set-PIN intent carries from=menu. After the new PIN is saved that
        // screen starts nothing, unlike the first-run path, which goes on to the security screen.
        assertEquals("menu", set.getStringExtra("from"));
        AppLockSetPasswordActivity setPin = start(AppLockSetPasswordActivity.class, set);
        typePin(setPin, "5678");
        typePin(setPin, "5678");
        assertEquals("5678", prefs().getAppLockPassword());
        assertNull(shadowOf(setPin).getNextStartedActivity());
    }

    @Test
    public void theUsageAccessGuideShowsWithoutAccess() {
        SampleApps.install(app, "com.example.settings", "Settings", Settings.ACTION_USAGE_ACCESS_SETTINGS);
        prefs().setLockPassword("1234");
        setUsageAccess(AppOpsManager.MODE_DEFAULT);
        AppCompatActivity activity = Robolectric.buildActivity(AppLockManagerActivity.class).setup().get();
        idle(0);
        DialogFragment guide = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("guide open permission");
        assertNotNull(guide);
        AlertDialog dialog = (AlertDialog) guide.getDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, nextStarted().getAction());

        // granted: no guide
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        activity = Robolectric.buildActivity(AppLockManagerActivity.class).setup().get();
        idle(0);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("guide open permission"));
    }

    @Test
    public void changingThePinAsksForTheCurrentOneFirst() {
        prefs().setLockPassword("1234");
        Intent change = new Intent(app, AppLockSetPasswordActivity.class).putExtra("action", "change");
        AppLockSetPasswordActivity pin = start(AppLockSetPasswordActivity.class, change);
        TextView title = pin.findViewById(R.id.set_new_password);
        // A wrong current PIN keeps the current-PIN prompt and leaves the lockout error count at
        // 0.
        typePin(pin, "9999");
        assertEquals(pin.getString(R.string.pref_current_password), title.getText().toString());
        assertEquals(0, LockoutManager.getInstance().getErrorCount());
        // The right current PIN, then 4321 as the new PIN and 4322 as a mismatched confirmation,
        // which puts the screen back to asking for a new PIN.
        typePin(pin, "1234");
        typePin(pin, "4321");
        // a re-entry that differs starts the new PIN again
        typePin(pin, "4322");
        assertEquals(pin.getString(R.string.pref_please_enter_new_password), title.getText().toString());
        typePin(pin, "4321");
        typePin(pin, "4321");
        // Only a matching pair after the restart stores 4321 and finishes the screen.
        assertEquals("4321", prefs().getAppLockPassword());
        assertTrue(pin.isFinishing());
    }

    @Test
    public void theSecurityAnswerIsSavedOnlyWhenGiven() {
        SecuritySettingActivity activity = start(SecuritySettingActivity.class, new Intent());
        idle(0);
        // Saving with no question picked shows a reminder and stores nothing, so the index stays
        // -1.
        activity.findViewById(R.id.app_lock_save).performClick();
        TextView reminder = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.app_lock_reminder_des), reminder.getText().toString());
        assertEquals(-1, prefs().getSecurityQuestionIndex());

        activity.findViewById(R.id.ll_questions).performClick();
        AlertDialog questions = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks question 2 from the list dialog. With an answer typed, saving stores both and
        // finishes the screen.
        questions.getListView().performItemClick(null, 2, 2);
        ((EditText) activity.findViewById(R.id.input_answer)).setText("Paris");
        activity.findViewById(R.id.app_lock_save).performClick();
        assertEquals(2, prefs().getSecurityQuestionIndex());
        assertEquals("Paris", prefs().getSecurityQuestionAnswer());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failuresCountWithinTwoMinutesAndAnExpiredLockoutRenews() {
        LockoutManager lockout = LockoutManager.getInstance();
        // init binds the manager to the app before it is used directly.
        lockout.init(app);
        for (int i = 0; i < 4; i++) {
            // Four failures inside the window return false: no lockout yet.
            assertFalse(lockout.recordFailure());
        }
        // the stored times are wall-clock times (Robolectric's idle moves only the uptime clock)
        lockout.setErrorStartTime(lockout.getErrorStartTime() - 120_000);
        // the window has passed: the count starts again
        assertFalse(lockout.recordFailure());
        // The fifth call, after the start was moved back 120 s, begins a new count at 1 instead of
        // locking.
        assertEquals(1, lockout.getErrorCount());
        for (int i = 0; i < 3; i++) {
            lockout.recordFailure();
        }
        // Three more failures make four in the new window, and the fifth returns true and locks.
        assertTrue(lockout.recordFailure());
        // Moving the threshold back 60 s makes the lockout expired, reported as state 3.
        lockout.setThresholdTime(lockout.getThresholdTime() - 60_000);
        assertEquals(3, lockout.getLockState());
        // the lockout has run out, but one more wrong PIN locks again at once
        assertTrue(lockout.recordFailure());
        // The next failure returns true at once, and the state is 4 again.
        assertEquals(4, lockout.getLockState());
    }

    @Test
    public void screenOffLocksTheUnlockedAppsAgain() {
        LauncherApp.getInstance().setAppLocked(false);
        // Apps are marked unlocked, then screen off is broadcast through the application. After an
        // idle, app lock is active again.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        assertTrue(LauncherApp.getInstance().isAppLockActive());
    }
}
