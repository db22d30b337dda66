/*
 * Tests the settings hub activity opened over a running launcher. It checks that the hub lists its
 * entry keys and that tapping one replaces the content with that screen. It checks that restart
 * and reset finish the settings activity and leave a new launcher instance, with reset also
 * undoing the layout lock. It checks that the lock layout switch on the desktop screen is stored.
 * shown() always reads the fragment now in R.id.content, so it follows navigation done through
 * SettingsTest.clickPreference.
 */
package com.zenrinor.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.zenrinor.launcher.preference.DesktopSettingsFragment;
import com.zenrinor.launcher.preference.LauncherPreferences;
import com.zenrinor.launcher.preference.MainSettingsFragment;
import com.zenrinor.launcher.preference.SettingsActivity;
import com.zenrinor.launcher.preference.ToolsSettingsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Settings hub, restart, reset, desktop settings (lock layout). */
@RunWith(RobolectricTestRunner.class)
public class SettingsHubTest {
    /**
     * The launcher from setup is kept so later tests can compare identity with the app's current
     * launcher.
     */
    private ZenriNor launcher;
    private SettingsActivity settings;

    @Before
    public void start() throws Exception {
        SampleApps.installDefaults(RuntimeEnvironment.getApplication());
        launcher = SampleApps.startLauncher();
        // The settings activity is built only after the launcher has loaded.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private PreferenceFragment shown() {
        // The cast expects a PreferenceFragment in R.id.content; at the start that is the hub's
        // MainSettingsFragment.
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content);
    }

    @Test
    public void theHubListsItsEntriesAndOneOpensItsScreen() {
        MainSettingsFragment hub = (MainSettingsFragment) shown();
        ListView list = (ListView) hub.getView().findViewById(android.R.id.list);
        List<String> keys = new ArrayList<>();
        // Keys are taken from the adapter's items, not from laid-out rows, so entries scrolled out
        // of view still count.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            keys.add(((Preference) list.getAdapter().getItem(i)).getKey());
        }
        // containsAll allows extra entries and any order. The message prints the keys actually
        // found.
        assertTrue(keys.toString(), keys.containsAll(java.util.Arrays.asList("desktop", "look_feel",
                "setting_tools", "smart_locker_settings", "pref_reset_screen", "pref_about_us")));
        SettingsTest.clickPreference(hub, "setting_tools");
        assertTrue(shown() instanceof ToolsSettingsFragment);
    }

    @Test
    public void restartRecreatesTheLauncher() throws Exception {
        SettingsTest.clickPreference(shown(), "pref_restart_launcher");
        // Waits for the new launcher to load before reading its state.
        SampleApps.idleUntilLoaded();
        assertTrue(settings.isFinishing());
        // assertNotSame compares identity: the app now holds a different launcher object.
        assertNotSame(launcher, LauncherApp.getInstance().getLauncher());
    }

    @Test
    public void resetRestoresAChangedSettingAndRestarts() throws Exception {
        LauncherPreferences.getInstance().setLayoutLocked(true);
        SettingsTest.clickPreference(shown(), "pref_reset_screen");
        // The confirmation dialog is found by its fragment tag, and its positive button confirms
        // the reset.
        DialogFragment reset = (DialogFragment) settings.getFragmentManager().findFragmentByTag("ResetHomeScreenFragment");
        ((AlertDialog) reset.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SampleApps.idleUntilLoaded();
        // The lock was set to true before the reset, so false here shows the setting went back.
        assertEquals(false, LauncherPreferences.getInstance().isLayoutLocked());
        assertTrue(settings.isFinishing());
        assertNotSame(launcher, LauncherApp.getInstance().getLauncher());
    }

    @Test
    public void lockLayoutFromDesktopSettingsIsKept() {
        SettingsTest.clickPreference(shown(), "desktop");
        // The desktop entry replaced the content, so shown() now returns the desktop screen.
        SettingsTest.clickPreference((DesktopSettingsFragment) shown(), "pref_lock_layout");
        assertTrue(LauncherPreferences.getInstance().isLayoutLocked());
    }
}
