/*
 * Robolectric test of deleting the current desktop page from overview mode. deleteScreen taps the
 * overview panel's delete button, idles so the AlertDialog shows, answers it with the given button
 * and idles again. With two pages, the positive answer keeps both and the negative one deletes the
 * current page. The page that moves left keeps working icons, and a restart keeps a single page.
 */
package com.zenrinor.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Edit screens (overview, delete the current screen). */
@RunWith(RobolectricTestRunner.class)
public class EditScreensTest {

    /** Opens the dialog from the overview panel and answers it with the button. */
    private static void deleteScreen(Launcher launcher, int button) {
        launcher.findViewById(R.id.overview_delete_screen).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deleteScreenRemovesTheCurrentPageOnlyWhenConfirmed() throws Exception {
        SampleApps.installDefaults(RuntimeEnvironment.getApplication());
        // Sixteen apps on top of the defaults overflow the first page, which gives the two pages
        // checked below.
        for (int i = 0; i < 16; i++) {
            SampleApps.install(RuntimeEnvironment.getApplication(), "com.example.app" + i, "App " + i);
        }
        ZenriNor launcher = SampleApps.startLauncher();
        Workspace workspace = launcher.getWorkspace();
        assertEquals(2, workspace.getChildCount());
        View lastIcon = ((CellLayout) workspace.getChildAt(1)).getChildAt(0, 0);

        launcher.showOverviewMode(false);
        assertTrue(workspace.isInOverviewMode());
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.overview_panel).getVisibility());

        deleteScreen(launcher, DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, workspace.getChildCount());

        deleteScreen(launcher, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, workspace.getChildCount());
        assertNull(Gestures.icon(launcher, "Camera"));
        // The first page was current: Camera went with it, and the second page's icon at (0, 0) is
        // now at (0, 0) of page 0.
        assertEquals(lastIcon, ((CellLayout) workspace.getChildAt(0)).getChildAt(0, 0));

        // the page that moved left is still found by its items: its icons keep their menu
        Gestures.longPress(launcher, lastIcon, 0);
        launcher.getLcmContainer().findViewById(R.id.btn_delete).performClick();
        // Zero children shows that the menu's delete reached the page that moved.
        assertEquals(0, ((CellLayout) workspace.getChildAt(0)).getChildCount());

        // the desktop always keeps one page, and what was deleted stays deleted
        deleteScreen(launcher, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, workspace.getChildCount());
        // A restart reads the stored layout: it shows still one page and no App 15 icon.
        ZenriNor restarted = SampleApps.startLauncher();
        assertEquals(1, restarted.getWorkspace().getChildCount());
        assertNull(Gestures.icon(restarted, "App 15"));
    }
}
