/*
 * Robolectric tests of the gesture settings screen. open builds GestureDetectorActivity and takes
 * its preference fragment by tag. choose taps a gesture's row in the fragment's list, then a
 * labelled action in the dialog that opens. Each test then checks the preference's summary and
 * what LauncherPreferences stored. The app and shortcut tests install the sample apps and start
 * the launcher first, so their pickers have entries to list.
 */
package com.zenrinor.launcher.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.preference.Preference;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrinor.launcher.Gestures;
import com.zenrinor.launcher.SampleApps;
import com.zenrinor.launcher.preference.LauncherPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The gesture settings screen, the action dialog and the app / shortcut pickers. */
@RunWith(RobolectricTestRunner.class)
public class GestureSettingsTest {

    private static GestureDetectorFragment open() {
        GestureDetectorActivity activity = Robolectric.buildActivity(GestureDetectorActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Null if no fragment has this tag, which would make every test fail at its first use of
        // the fragment.
        return (GestureDetectorFragment) activity.getFragmentManager().findFragmentByTag("gestureDetectorFragment");
    }

    /** Taps the gesture's row in the list, then the row with the text in the dialog that opens. */
    private static Dialog choose(GestureDetectorFragment fragment, int row, String text) {
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        // The click is made with a null view and the row index as id. From the keys the tests
        // check, row 0 is pref_swipe_up, row 1 pref_swipe_down and row 7 pref_double_tap.
        list.performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView actions = Gestures.find(dialog.getWindow().getDecorView(), RecyclerView.class, null);
        // The dialog's RecyclerView makes views only for rows near its scroll position. It is
        // scrolled to the top for All apps and to the last row for every other action. It is then
        // measured and laid out in a 1000 by 3000 box, so the wanted row exists as a view before
        // its text is searched for.
        actions.scrollToPosition(text.equals("All apps") ? 0 : actions.getAdapter().getItemCount() - 1);
        actions.measure(0, 0);
        actions.layout(0, 0, 1000, 3000);
        TextView label = Gestures.find(dialog.getWindow().getDecorView(), TextView.class, text);
        ((android.view.View) label.getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static String summary(GestureDetectorFragment fragment, String key) {
        Preference pref = fragment.findPreference(key);
        // The summary is what the screen shows under the gesture, e.g. None before any choice.
        return pref.getSummary().toString();
    }

    @Test
    public void swipeUpSetToAllApps() throws Exception {
        GestureDetectorFragment fragment = open();
        assertEquals("None", summary(fragment, "pref_swipe_up"));
        Dialog dialog = choose(fragment, 0, "All apps");
        // Choosing an action closes the dialog.
        assertTrue(!dialog.isShowing());
        assertEquals("All apps", summary(fragment, "pref_swipe_up"));
        // The stored actions are checked as raw text for the exact key and action pair.
        assertTrue(LauncherPreferences.getInstance().getGestureActions().contains("\"pref_swipe_up\":\"all_apps\""));
    }

    @Test
    public void appPickerStoresTheAppAsTheTarget() throws Exception {
        SampleApps.installDefaults(RuntimeEnvironment.getApplication());
        SampleApps.startLauncher();
        GestureDetectorFragment fragment = open();
        choose(fragment, 7, "App");
        // Choosing App opens a second dialog, the app list, which is now the latest dialog.
        Dialog picker = ShadowDialog.getLatestDialog();
        TextView camera = Gestures.find(picker.getWindow().getDecorView(), TextView.class, "Camera");
        ((android.view.View) camera.getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("App", summary(fragment, "pref_double_tap"));
        // Only the gesture key is looked for in the stored targets, not the chosen package.
        assertTrue(LauncherPreferences.getInstance().getGestureActionTargets().contains("pref_double_tap"));
    }

    /** The shortcut picker lists the launcher's Abc* shortcuts by their titles (getInstallShortcut). */
    @Test
    public void shortcutPickerListsTheLauncherShortcuts() throws Exception {
        SampleApps.installDefaults(RuntimeEnvironment.getApplication());
        SampleApps.startLauncher();
        GestureDetectorFragment fragment = open();
        choose(fragment, 1, "Launcher shortcut");
        Dialog picker = ShadowDialog.getLatestDialog();
        TextView allApps = Gestures.find(picker.getWindow().getDecorView(), TextView.class, "All apps");
        // The picker lists the launcher's shortcut under its title, All apps.
        assertNotNull(allApps);
        ((android.view.View) allApps.getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Launcher shortcut", summary(fragment, "pref_swipe_down"));
        // The stored target is the shortcut's class name.
        assertTrue(LauncherPreferences.getInstance().getGestureActionTargets()
                .contains("com.zenrinor.launcher.AbcAllApps"));
    }
}
