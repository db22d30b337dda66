/*
 * Tests that grid settings changed in the settings activity reach the launcher that is already
 * running, and holds helpers that the other settings tests share. settingsWith opens any fragment
 * in the settings activity. clickPreference taps a preference row found by key. setGrid works the
 * desktop grid dialog's plus and minus buttons and its row picker, confirms the dialog, then waits
 * for the launcher to load again. Each test starts with the sample apps and a loaded launcher,
 * kept in a field so assertions see that same instance.
 */
package com.zenrinor.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zenrinor.launcher.preference.DesktopGridDialogFragment;
import com.zenrinor.launcher.preference.LookFeelFragment;
import com.zenrinor.launcher.preference.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Desktop grid and folder grid: a setting changed in the settings screen reaches the running launcher. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private ZenriNor launcher;

    @Before
    public void start() throws Exception {
        SampleApps.installDefaults(RuntimeEnvironment.getApplication());
        launcher = SampleApps.startLauncher();
    }

    /** Opens the sub-screen in the settings screen as the settings hub does (R.id.content, back stack). */
    static ActivityController<SettingsActivity> settingsWith(Fragment fragment) {
        // setup() runs first so the activity's own content exists before this fragment replaces
        // it.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        controller.get().getFragmentManager().beginTransaction()
                .replace(R.id.content, fragment).addToBackStack(null).commit();
        // executePendingTransactions runs the commit now, so the fragment's view exists when the
        // caller uses it. The idle then runs whatever was posted.
        controller.get().getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** A tap on the preference's row of the fragment's list. */
    static void clickPreference(PreferenceFragment fragment, String key) {
        // Items are searched in the adapter, so a row is found whether or not it is laid out.
        // Non-Preference items are skipped. The click passes a null view with position and id both
        // i. A missing key throws AssertionError.
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(null, i, i);
                // Idling lets work posted by the click handler run before the caller asserts.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    private void setGrid(int columns, int rows) throws Exception {
        // Each call builds a new settings activity. The grid dialog goes through the support
        // fragment manager, unlike settingsWith, which uses the framework one.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        DesktopGridDialogFragment grid = new DesktopGridDialogFragment();
        grid.show(settings.get().getSupportFragmentManager().beginTransaction(), "desktopgrid");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = grid.getDialog();
        // The buttons are found by their texts "+" and "-" in the dialog's window.
        TextView plus = Gestures.find(dialog.getWindow().getDecorView(), TextView.class, "+");
        TextView minus = Gestures.find(dialog.getWindow().getDecorView(), TextView.class, "-");
        // Starts from the launcher's current column count and steps one column toward the target,
        // pressing plus when the target is larger and minus otherwise. For example, going from 4
        // to 5 is one plus press, and an equal count presses nothing. Each press is counted as one
        // column.
        for (int i = launcher.getDeviceProfile().numColumns; i != columns; i += columns > i ? 1 : -1) {
            (columns > i ? plus : minus).performClick();
        }
        ((NumberPicker) dialog.findViewById(R.id.number_picker)).setValue(rows);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After OK, waits for the launcher to finish loading with the new grid.
        SampleApps.idleUntilLoaded();
    }

    @Test
    public void desktopGridChangeReachesTheRunningLauncher() throws Exception {
        // Five columns and six rows.
        setGrid(5, 6);
        assertEquals(5, launcher.getDeviceProfile().numColumns);
        CellLayout page = (CellLayout) launcher.getWorkspace().getChildAt(0);
        // Both a workspace page and the hotseat use the new column count.
        assertEquals(5, page.getCountX());
        assertEquals(5, launcher.getHotseat().getLayout().getCountX());
        // a restart keeps it
        assertEquals(5, ((CellLayout) SampleApps.startLauncher().getWorkspace().getChildAt(0)).getCountX());
    }

    @Test
    public void anIconOutsideASmallerGridMovesToAFreeCell() throws Exception {
        CellLayout page = (CellLayout) launcher.getWorkspace().getChildAt(0);
        // The drop point is 7/8 across and 9/10 down the first page's rectangle, which lands Maps
        // in the cell at column 3, row 4 (counting from zero), as the next line checks.
        Rect r = Gestures.rect(launcher, page);
        Gestures.drag(launcher, Gestures.icon(launcher, "Maps"), r.right - r.width() / 8f, r.bottom - r.height() / 10f);
        assertSame(Gestures.icon(launcher, "Maps"), page.getChildAt(3, 4));

        // A 4 by 4 grid has no row 4, so Maps has to be placed somewhere else. The test only
        // requires a row inside the grid, not a particular cell.
        setGrid(4, 4);
        page = (CellLayout) launcher.getWorkspace().getChildAt(0);
        assertEquals(4, launcher.getDeviceProfile().numRows);
        BubbleTextView maps = Gestures.icon(launcher, "Maps");
        assertNotNull(maps);
        ItemInfo info = (ItemInfo) maps.getTag();
        // cellY counts from zero, so any value below 4 lies inside the four rows.
        assertTrue(info.cellY < 4);
    }

    @Test
    public void folderGridSettingChangesTheOpenFoldersColumns() throws Exception {
        // Maps dropped on Mail makes the folder. Notes and Clock are then dropped on the first
        // FolderIcon found, where null text means any, giving four apps in the folder.
        for (String app : new String[] {"Maps", "Notes", "Clock"}) {
            View target = app.equals("Maps") ? Gestures.icon(launcher, "Mail")
                    : Gestures.find(launcher.getWorkspace(), FolderIcon.class, null);
            Rect t = Gestures.rect(launcher, target);
            Gestures.drag(launcher, Gestures.icon(launcher, app), t.exactCenterX(), t.exactCenterY());
        }
        Gestures.find(launcher.getWorkspace(), FolderIcon.class, null).performClick();
        // Before the change, the open folder lays out three columns.
        assertEquals(3, launcher.getWorkspace().getOpenFolder().getContent().getCountX());

        LookFeelFragment lookFeel = new LookFeelFragment();
        ActivityController<SettingsActivity> settings = settingsWith(lookFeel);
        // The click opens a list dialog fragment tagged with the preference's key.
        clickPreference(lookFeel, "pre_folder_grid_number");
        DialogFragment choice = (DialogFragment) settings.get().getFragmentManager()
                .findFragmentByTag("pre_folder_grid_number");
        ListView rows = (ListView) choice.getDialog().findViewById(R.id.dialog_lv);
        // Picks the second row of the list, at position 1.
        rows.performItemClick(null, 1, 1);
        // The settings activity is taken fully down before waiting for the launcher to load again.
        settings.pause().stop().destroy();
        SampleApps.idleUntilLoaded();

        // the launcher's items were bound again: the folder opens anew with two columns
        assertEquals(null, launcher.getWorkspace().getOpenFolder());
        Gestures.find(launcher.getWorkspace(), FolderIcon.class, null).performClick();
        // After the change, the folder opens with two columns.
        assertEquals(2, launcher.getWorkspace().getOpenFolder().getContent().getCountX());
    }

    @Test
    public void aListChoiceOpenWhenTheScreenIsRecreatedClosesInsteadOfCrashing() throws Exception {
        LookFeelFragment lookFeel = new LookFeelFragment();
        // The list choice is left open and then the activity is recreated; afterwards no fragment
        // with that tag may remain.
        ActivityController<SettingsActivity> settings = settingsWith(lookFeel);
        clickPreference(lookFeel, "pre_folder_grid_number");
        settings.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(settings.get().getFragmentManager().findFragmentByTag("pre_folder_grid_number"));
    }
}
