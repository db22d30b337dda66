/*
 * Robolectric tests for the icon context menu. Each test installs the sample apps, starts the
 * launcher, long-presses an icon with Gestures.longPress, and clicks the menu's rename, hide,
 * delete, uninstall or app-info button. It then checks the icon views, the dialogs and the intents
 * the launcher started. Starting a second launcher shows what was saved. The helpers below find a
 * menu button, fetch the newest dialog, and click a dialog button, then drain the main looper so
 * the button's work is done before the asserts.
 */
package com.zenrinor.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A long press on a desktop or hotseat icon, without a move, shows the icon's context menu. */
@RunWith(RobolectricTestRunner.class)
public class IconContextMenuTest {

    /**
     * Menu buttons are looked up inside the view returned by getLcmContainer, so the same id
     * reaches the current menu whichever icon opened it. The tests read each button's visibility
     * from there too.
     */
    private static View button(Launcher launcher, int id) {
        return launcher.getLcmContainer().findViewById(id);
    }

    /**
     * Returns the dialog Robolectric saw shown last. If no new dialog has appeared it is still the
     * earlier one, which the hide test relies on. The cast fails unless that dialog is a support
     * AlertDialog.
     */
    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Clicking only posts the dialog's work. Idling the main looper afterwards runs it, so a
     * caller can assert its effect on the next line.
     */
    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void renameKeepsTheNewTitleAfterARestart() throws Exception {
        SampleApps.installDefaults(RuntimeEnvironment.getApplication());
        ZenriNor launcher = SampleApps.startLauncher();
        BubbleTextView mail = Gestures.icon(launcher, "Mail");

        // The last argument is how far the finger moves during the press. Here it is 0, against 3
        // * slop in the test below.
        Gestures.longPress(launcher, mail, 0);
        assertTrue(launcher.isLauncherContextMenuShow());
        // lifting the finger after a long press opens the menu, not the app
        assertNull(shadowOf(launcher).getNextStartedActivity());
        // Rename closes the menu (checked next) and opens a dialog whose EditText starts with the
        // icon's current title.
        button(launcher, R.id.btn_rename).performClick();
        assertFalse(launcher.isLauncherContextMenuShow());
        AlertDialog dialog = latestDialog();
        EditText title = Gestures.find(dialog.getWindow().getDecorView(), EditText.class, null);
        assertEquals("Mail", title.getText().toString());
        title.setText("Inbox");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // The same icon view already shows the new title once the positive button's work has run,
        // without any reload.
        assertEquals("Inbox", mail.getText().toString());

        // A second launcher builds its icons afresh. Finding "Inbox" and no "Mail" there shows the
        // title was stored, not only drawn.
        ZenriNor restarted = SampleApps.startLauncher();
        assertNotNull(Gestures.icon(restarted, "Inbox"));
        assertNull(Gestures.icon(restarted, "Mail"));
    }

    @Test
    public void noMenuWhenTheFingerMovedAfterTheLongPress() throws Exception {
        SampleApps.installDefaults(RuntimeEnvironment.getApplication());
        ZenriNor launcher = SampleApps.startLauncher();
        // The scaled touch slop is how far, in pixels, a touch may move before it counts as a
        // drag. Three times that is clearly a drag, so the press must neither open the menu nor
        // start an app.
        int slop = ViewConfiguration.get(launcher).getScaledTouchSlop();

        Gestures.longPress(launcher, Gestures.icon(launcher, "Maps"), 3 * slop);
        assertFalse(launcher.isLauncherContextMenuShow());
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void hideAsksOnceWhenToldNotToAskAgain() throws Exception {
        SampleApps.installDefaults(RuntimeEnvironment.getApplication());
        ZenriNor launcher = SampleApps.startLauncher();

        Gestures.longPress(launcher, Gestures.icon(launcher, "Maps"), 0);
        button(launcher, R.id.btn_hide).performClick();
        AlertDialog confirm = latestDialog();
        // Ticking the dialog's check box before pressing OK is the "don't ask again" choice that
        // the second hide depends on.
        Gestures.find(confirm.getWindow().getDecorView(), CheckBox.class, null).setChecked(true);
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        // Hiding goes through the model, so the test waits for the reload before looking for the
        // icon.
        SampleApps.idleUntilLoaded();
        assertNull(Gestures.icon(launcher, "Maps"));

        // told not to ask again: the next hide goes without a dialog
        Gestures.longPress(launcher, Gestures.icon(launcher, "Notes"), 0);
        button(launcher, R.id.btn_hide).performClick();
        // The newest dialog is still the first confirmation, so this hide showed no dialog at all.
        assertSame(confirm, latestDialog());
        SampleApps.idleUntilLoaded();
        assertNull(Gestures.icon(launcher, "Notes"));

        ZenriNor restarted = SampleApps.startLauncher();
        assertNull(Gestures.icon(restarted, "Maps"));
        assertNull(Gestures.icon(restarted, "Notes"));
        // Clock still appears after the restart, so hiding removed only the two chosen apps.
        assertNotNull(Gestures.icon(restarted, "Clock"));
    }

    @Test
    public void removingFromTheHotseatTakesTheIconAwayForGood() throws Exception {
        SampleApps.installDefaults(RuntimeEnvironment.getApplication());
        ZenriNor launcher = SampleApps.startLauncher();
        CellLayout hotseat = launcher.getHotseat().getLayout();

        Gestures.longPress(launcher, Gestures.icon(launcher, "Phone"), 0);
        // For a hotseat icon the menu offers delete and hide, but the free button is gone.
        assertEquals(View.VISIBLE, button(launcher, R.id.btn_delete).getVisibility());
        assertEquals(View.VISIBLE, button(launcher, R.id.btn_hide).getVisibility());
        assertEquals(View.GONE, button(launcher, R.id.btn_free).getVisibility());
        button(launcher, R.id.btn_delete).performClick();
        // only the all-apps button is left
        assertEquals(1, hotseat.getChildCount());
        // the cell is free again
        assertTrue(hotseat.findCellForSpan(new int[2], 1, 1));

        ZenriNor restarted = SampleApps.startLauncher();
        // A fresh launcher also has only the all-apps button in the hotseat, so the removal was
        // saved.
        assertEquals(1, restarted.getHotseat().getLayout().getChildCount());
        assertNull(Gestures.icon(restarted, "Phone"));
    }

    @Test
    public void uninstallAsksTheSystemButSystemAppsOfferOnlyTheirInfo() throws Exception {
        SampleApps.installDefaults(RuntimeEnvironment.getApplication());
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ApplicationInfo clock = pm.getApplicationInfo("com.example.clock", 0);
        // Setting FLAG_SYSTEM and putting that ApplicationInfo back into the shadow package
        // manager's stored package makes Clock look like a system app. This happens before the
        // launcher starts, so the launcher reads the changed flags.
        clock.flags |= ApplicationInfo.FLAG_SYSTEM;
        shadowOf(pm).getInternalMutablePackageInfo("com.example.clock").applicationInfo = clock;
        ZenriNor launcher = SampleApps.startLauncher();

        Gestures.longPress(launcher, Gestures.icon(launcher, "Notes"), 0);
        assertEquals(View.VISIBLE, button(launcher, R.id.btn_uninstall).getVisibility());
        button(launcher, R.id.btn_uninstall).performClick();
        // The launcher does not remove the app itself. It starts the system's ACTION_DELETE with a
        // package: URI naming the app.
        Intent uninstall = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.notes", uninstall.getDataString());

        Gestures.longPress(launcher, Gestures.icon(launcher, "Clock"), 0);
        // For a system app the uninstall button is hidden, and app info instead opens the settings
        // details page for that package.
        assertEquals(View.GONE, button(launcher, R.id.btn_uninstall).getVisibility());
        button(launcher, R.id.btn_app_info).performClick();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        assertEquals("package:com.example.clock", started.getDataString());
    }
}
