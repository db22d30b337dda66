/*
 * Robolectric tests of hidden apps. Hiding from the long-press menu moves an icon from the desktop
 * into the launcher's hidden-apps panel, and a keypad PIN guards the panel. Wrong PINs lock the
 * keypad, a drag out of the panel unhides an app, and a manage screen ticks which apps are hidden.
 * Before each test the default sample apps are installed, the instrumentation is put in touch mode
 * and a launcher is started. Helpers hide by menu, type PINs by clicking keypad buttons, follow a
 * started activity by building it from its intent, and store a PIN straight into
 * LauncherPreferences.
 */
package com.zenrinor.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.zenrinor.launcher.hideapps.EnterPasswordActivity;
import com.zenrinor.launcher.hideapps.HideAppsManageActivity;
import com.zenrinor.launcher.hideapps.HideAppsSettingsActivity;
import com.zenrinor.launcher.hideapps.PasswordErrorLimiter;
import com.zenrinor.launcher.hideapps.SetPasswordActivity;
import com.zenrinor.launcher.preference.LauncherPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Hiding apps, the hidden-apps panel behind its PIN, choosing hidden apps, the PIN. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.zenrinor.launcher.hideapps")
public class HideAppsTest {
    private ZenriNor launcher;

    @Before
    public void start() throws Exception {
        SampleApps.installDefaults(RuntimeEnvironment.getApplication());
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        launcher = SampleApps.startLauncher();
    }

    /**
     * Advances the main looper clock by ms and runs what falls due, so the lock tests pass a
     * minute or two without real waiting.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Searches only the hidden-apps panel, so a match proves the icon is there and not on the
     * desktop.
     */
    private static BubbleTextView inPanel(Launcher launcher, String title) {
        return Gestures.find(launcher.mHideAppsView, BubbleTextView.class, title);
    }

    /**
     * Long-presses the desktop icon, taps Hide in its menu, confirms the dialog with the positive
     * button, then runs SampleApps.idleUntilLoaded before returning.
     */
    private void hideFromContextMenu(String title) throws InterruptedException {
        Gestures.longPress(launcher, Gestures.icon(launcher, title), 0);
        launcher.getLcmContainer().findViewById(R.id.btn_hide).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        SampleApps.idleUntilLoaded();
    }

    /** Types the digits on the keypad of a PIN screen, as a finger would, and lets the check run. */
    private static void typePin(Activity screen, String pin) {
        // keys[d] is the button of digit d, so c - '0' picks the button: '7' gives 7 and
        // number_seven. Only digit characters stay within the ten entries.
        int[] keys = {R.id.number_zero, R.id.number_one, R.id.number_two, R.id.number_three,
                R.id.number_four, R.id.number_five, R.id.number_six, R.id.number_seven,
                R.id.number_eight, R.id.number_nine};
        for (char c : pin.toCharArray()) {
            screen.findViewById(keys[c - '0']).performClick();
        }
        // 100 ms of looper time lets the screen handle the last digit before the caller asserts.
        idle(100);
    }

    /**
     * Takes the next intent that from recorded as started, checks that it targets cls, and builds
     * that activity from the same intent so its extras arrive.
     */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Stores and enables the PIN directly, skipping the set-PIN screens.
     */
    private static void setPin(String pin) {
        LauncherPreferences.getInstance().setHideAppsPassword(pin);
        LauncherPreferences.getInstance().setHideAppsPasswordEnabled(true);
    }

    @Test
    public void hiddenFromTheContextMenuTheAppLeavesTheDesktopForThePanel() throws Exception {
        hideFromContextMenu("Maps");
        assertNull(Gestures.icon(launcher, "Maps"));

        // With no PIN the panel opens directly; the idle lets it settle before isHideAppsVisible
        // is read.
        launcher.showHideApps();
        idle(100);
        assertTrue(launcher.isHideAppsVisible());
        BubbleTextView maps = inPanel(launcher, "Maps");
        assertNotNull(maps);
        assertNull(inPanel(launcher, "Mail"));
        // a tap starts the app, which stays hidden
        maps.performClick();
        assertEquals(new ComponentName("com.example.maps", "com.example.maps.Main"),
                shadowOf(launcher).getNextStartedActivity().getComponent());

        launcher.findViewById(R.id.hide_back).performClick();
        assertFalse(launcher.isHideAppsVisible());
    }

    @Test
    public void aPinSetOnTheKeypadIsAskedForBeforeThePanelOpens() {
        HideAppsSettingsActivity settings =
                Robolectric.buildActivity(HideAppsSettingsActivity.class).setup().get();
        // no PIN yet: the switch row leads to setting one
        settings.findViewById(R.id.ll_password_switch).performClick();
        // Typed twice, the same four digits set and enable the PIN and close the screen.
        SetPasswordActivity set = next(settings, SetPasswordActivity.class);
        typePin(set, "1234");
        typePin(set, "1234");
        assertTrue(set.isFinishing());
        assertEquals("1234", LauncherPreferences.getInstance().getHideAppsPassword());
        assertTrue(LauncherPreferences.getInstance().isHideAppsPasswordEnabled());

        // With the PIN on, showHideApps leaves the panel shut and starts EnterPasswordActivity;
        // the right PIN finishes it and the panel shows.
        launcher.showHideApps();
        assertFalse(launcher.isHideAppsVisible());
        EnterPasswordActivity enter = next(launcher, EnterPasswordActivity.class);
        typePin(enter, "1234");
        assertTrue(enter.isFinishing());
        assertTrue(launcher.isHideAppsVisible());
    }

    @Test
    public void theSwitchTurnsThePinOffAndAChangeNeedsTheCurrentPin() {
        setPin("1234");
        ActivityController<HideAppsSettingsActivity> controller =
                Robolectric.buildActivity(HideAppsSettingsActivity.class).setup();
        HideAppsSettingsActivity settings = controller.get();
        SwitchCompat passwordSwitch = (SwitchCompat) settings.findViewById(R.id.password_switch);
        assertTrue(passwordSwitch.isChecked());
        // Tapping the row of a checked switch turns the PIN off at once, disables change_password,
        // and lets the panel open without asking.
        settings.findViewById(R.id.ll_password_switch).performClick();
        assertFalse(LauncherPreferences.getInstance().isHideAppsPasswordEnabled());
        assertFalse(settings.findViewById(R.id.change_password).isEnabled());
        launcher.showHideApps();
        assertTrue(launcher.isHideAppsVisible());

        // Changing a stored PIN asks for the current one first: 9999 gets the incorrect-password
        // tip, then 1234 is accepted, and 5678 is typed twice to replace it.
        settings.findViewById(R.id.ll_set_password).performClick();
        SetPasswordActivity change = next(settings, SetPasswordActivity.class);
        typePin(change, "9999");
        TextView tips = (TextView) change.findViewById(R.id.password_tips);
        assertEquals(change.getString(R.string.pref_hide_apps_incorrect_password), tips.getText().toString());
        typePin(change, "1234");
        typePin(change, "5678");
        typePin(change, "5678");
        assertTrue(change.isFinishing());
        assertEquals("5678", LauncherPreferences.getInstance().getHideAppsPassword());
    }

    @Test
    public void fiveWrongPinsLockTheKeypadForAMinute() {
        setPin("1234");
        launcher.showHideApps();
        EnterPasswordActivity enter = next(launcher, EnterPasswordActivity.class);
        // Five wrong tries in a row lock the keypad; the tip then holds a 01:00 countdown.
        for (int i = 0; i < 5; i++) {
            typePin(enter, "0000");
        }
        TextView tips = (TextView) enter.findViewById(R.id.password_tips);
        assertTrue(tips.getText().toString(), tips.getText().toString().contains("01:00"));
        // locked: the right PIN is not taken
        typePin(enter, "1234");
        assertFalse(enter.isFinishing());
        // Digits are ignored while locked, so the first PIN circle is not drawn pressed.
        assertFalse(enter.findViewById(R.id.circle_one).isPressed());

        // A minute of looper time ends the lock and empties the tip; the right PIN then opens the
        // panel.
        idle(60_000);
        assertEquals("", tips.getText().toString());
        typePin(enter, "1234");
        assertTrue(enter.isFinishing());
        assertTrue(launcher.isHideAppsVisible());
    }

    @Test
    public void wrongPinsFurtherApartThanTwoMinutesDoNotLock() {
        // Drives the limiter directly, counting errors in a two-minute window. Four errors come
        // first, then a 120 s gap; in the new window errors one to four return false and the fifth
        // returns true.
        PasswordErrorLimiter limiter = PasswordErrorLimiter.getInstance();
        limiter.init(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 4; i++) {
            assertFalse(limiter.recordError());
        }
        idle(120_000);
        // the window has passed: a new one starts at one error
        assertFalse(limiter.recordError());
        assertEquals(1, limiter.getErrorCount());
        for (int i = 0; i < 3; i++) {
            assertFalse(limiter.recordError());
        }
        assertTrue(limiter.recordError());
        // Traced values: 101 right after the locking error, 100 once 60 s are idled, and 101 again
        // after one more error.
        assertEquals(101, limiter.getLockStatus());
        idle(60_000);
        assertEquals(100, limiter.getLockStatus());
        // until a right PIN clears it, each further error locks again
        assertTrue(limiter.recordError());
        assertEquals(101, limiter.getLockStatus());
    }

    @Test
    public void anAppDraggedOutOfThePanelIsUnhiddenAndKeptOnTheDesktop() throws Exception {
        hideFromContextMenu("Maps");
        launcher.showHideApps();
        idle(100);
        CellLayout page = (CellLayout) launcher.getWorkspace().getChildAt(0);
        // As on the desktop, width/8 from the right and height/10 from the bottom is the centre of
        // cell (3, 4) on a four-by-five page.
        Rect r = Gestures.rect(launcher, page);
        // lifted over the last cell of the first page
        Gestures.drag(launcher, inPanel(launcher, "Maps"), r.right - r.width() / 8f,
                r.bottom - r.height() / 10f);
        assertFalse(launcher.isHideAppsVisible());
        // The model's getApps(0, true) list, from which the manage tests read the hidden app, must
        // be empty once Maps is out.
        assertTrue(LauncherApp.getInstance().getModel().getApps(0, true).isEmpty());
        page = (CellLayout) launcher.getWorkspace().getChildAt(0);
        assertEquals("Maps", ((TextView) page.getChildAt(3, 4)).getText().toString());

        // After a restart Maps is still at (3, 4), so the drop was stored and not only drawn.
        ZenriNor restarted = SampleApps.startLauncher();
        page = (CellLayout) restarted.getWorkspace().getChildAt(0);
        assertEquals("Maps", ((TextView) page.getChildAt(3, 4)).getText().toString());
    }

    @Test
    public void theManageScreenHidesTheTickedAppsAndShowsTheUnticked() throws Exception {
        hideFromContextMenu("Maps");
        ActivityController<HideAppsManageActivity> controller =
                Robolectric.buildActivity(HideAppsManageActivity.class).setup();
        HideAppsManageActivity manage = controller.get();
        idle(100);
        // the hidden app comes first, ticked
        CheckedTextView first = Gestures.find(manage.findViewById(R.id.recycler_view),
                CheckedTextView.class, null);
        assertEquals("Maps", first.getText().toString());
        assertTrue(first.isChecked());
        ((View) first.getParent()).performClick();
        CheckedTextView clock = Gestures.find(manage.findViewById(R.id.recycler_view),
                CheckedTextView.class, "Clock");
        assertFalse(clock.isChecked());
        ((View) clock.getParent()).performClick();

        // Leaving the screen applies the choices: Maps is back on the desktop, and Clock is off it
        // and first in the hidden list.
        controller.pause().stop().destroy();
        SampleApps.idleUntilLoaded();
        assertNotNull(Gestures.icon(launcher, "Maps"));
        assertNull(Gestures.icon(launcher, "Clock"));
        assertEquals("Clock", LauncherApp.getInstance().getModel().getApps(0, true).get(0).title.toString());
    }

    @Test
    public void anAppTickedAgainAfterItsUnhideIsSavedHidden() throws Exception {
        hideFromContextMenu("Maps");
        ActivityController<HideAppsManageActivity> controller =
                Robolectric.buildActivity(HideAppsManageActivity.class).setup();
        idle(100);
        View list = controller.get().findViewById(R.id.recycler_view);
        ((View) Gestures.find(list, CheckedTextView.class, "Maps").getParent()).performClick();
        // A pause stores the unticking, so Maps is shown again before the second tick; the final
        // pause must store it hidden again.
        controller.pause().resume();
        SampleApps.idleUntilLoaded();
        idle(100);
        ((View) Gestures.find(list, CheckedTextView.class, "Maps").getParent()).performClick();
        controller.pause();
        SampleApps.idleUntilLoaded();
        assertNull(Gestures.icon(launcher, "Maps"));
        assertEquals("Maps", LauncherApp.getInstance().getModel().getApps(0, true).get(0).title.toString());
    }
}
