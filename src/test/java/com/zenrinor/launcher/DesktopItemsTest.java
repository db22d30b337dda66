/*
 * Robolectric tests that desktop edits made by touch show at once and are kept across a restart of
 * the launcher. Before each test the default sample apps are installed and a launcher is started.
 * drag drops one icon on the centre of another through the drag layer, folder finds the
 * workspace's first FolderIcon, and menuButton taps a long-press menu button and idles the main
 * looper. Most tests end by starting a new launcher with SampleApps.startLauncher and checking the
 * stored state there.
 */
package com.zenrinor.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;

import com.zenrinor.launcher.preference.LauncherPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The desktop keeps its own items; a drag moves them and makes folders. */
@RunWith(RobolectricTestRunner.class)
public class DesktopItemsTest {
    private ZenriNor launcher;

    @Before
    public void start() throws Exception {
        SampleApps.installDefaults(RuntimeEnvironment.getApplication());
        launcher = SampleApps.startLauncher();
    }

    /**
     * Both positions are measured in the drag layer, where Gestures dispatches the touches, so the
     * drop lands on the centre of onto's icon.
     */
    private void drag(String from, String onto) {
        Rect target = Gestures.rect(launcher, Gestures.icon(launcher, onto));
        Gestures.drag(launcher, Gestures.icon(launcher, from), target.exactCenterX(), target.exactCenterY());
    }

    private static FolderIcon folder(Launcher launcher) {
        return Gestures.find(launcher.getWorkspace(), FolderIcon.class, null);
    }

    /**
     * Idling after the click runs the work the button posts before the caller asserts.
     */
    private void menuButton(int id) {
        launcher.getLcmContainer().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void removedIconStaysGoneAndAMovedOneStaysWhereDropped() throws Exception {
        Gestures.longPress(launcher, Gestures.icon(launcher, "Mail"), 0);
        menuButton(R.id.btn_delete);
        CellLayout page = (CellLayout) launcher.getWorkspace().getChildAt(0);
        // On a page of four columns and five rows, the last cell's centre lies width/8 from the
        // right and height/10 from the bottom, which is why Maps is later found at cell (3, 4).
        Rect r = Gestures.rect(launcher, page);
        // the last cell of the first page
        Gestures.drag(launcher, Gestures.icon(launcher, "Maps"),
                r.right - r.width() / 8f, r.bottom - r.height() / 10f);
        assertNull(Gestures.icon(launcher, "Mail"));

        ZenriNor restarted = SampleApps.startLauncher();
        assertNull(Gestures.icon(restarted, "Mail"));
        page = (CellLayout) restarted.getWorkspace().getChildAt(0);
        assertSame(Gestures.icon(restarted, "Maps"), page.getChildAt(3, 4));
    }

    @Test
    public void iconDroppedOnAnotherMakesAKeptFolderThatOpensAndReleases() throws Exception {
        // Dropping Maps on Mail makes a folder holding both, titled with the folder_name string;
        // Notes is then dropped onto that folder's title.
        drag("Maps", "Mail");
        assertNull(Gestures.icon(launcher, "Maps"));
        assertEquals(launcher.getString(R.string.folder_name), folder(launcher).getText().toString());
        drag("Notes", launcher.getString(R.string.folder_name));

        ZenriNor restarted = SampleApps.startLauncher();
        FolderIcon icon = folder(restarted);
        icon.performClick();
        Folder open = restarted.getWorkspace().getOpenFolder();
        assertSame(icon.getFolder(), open);
        // 3 = Mail and Maps from the first drop, plus Notes.
        assertEquals(3, open.getItemCount());
        Gestures.find(open, BubbleTextView.class, "Notes").performClick();
        assertEquals("com.example.notes",
                shadowOf(restarted).getNextStartedActivity().getComponent().getPackageName());
        // Back closes the open folder.
        restarted.onBackPressed();
        assertNull(restarted.getWorkspace().getOpenFolder());

        Gestures.longPress(restarted, folder(restarted), 0);
        // btn_free releases the folder: after a restart no folder is left and all three apps are
        // desktop icons again.
        restarted.getLcmContainer().findViewById(R.id.btn_free).performClick();
        ZenriNor again = SampleApps.startLauncher();
        assertNull(folder(again));
        for (String title : new String[] {"Mail", "Maps", "Notes"}) {
            assertNotNull(title, Gestures.icon(again, title));
        }
    }

    @Test
    public void aLockedLayoutRefusesTheDragButOpensTheMenu() throws Exception {
        // While the layout is locked, the drag only shows the lock toast: no folder is made and
        // Maps stays. A long press still opens the menu.
        LauncherPreferences.getInstance().setLayoutLocked(true);
        drag("Maps", "Mail");
        assertEquals(launcher.getString(R.string.pre_tools_lock_layout_toast), ShadowToast.getTextOfLatestToast());
        assertNull(folder(launcher));
        assertNotNull(Gestures.icon(launcher, "Maps"));
        Gestures.longPress(launcher, Gestures.icon(launcher, "Maps"), 0);
        assertTrue(launcher.isLauncherContextMenuShow());
    }

    /** A folder left with one app after a remove gives way to that app, in the folder's cell. */
    @Test
    public void folderLeftWithOneAppGivesWayToIt() throws Exception {
        drag("Maps", "Mail");
        CellLayout page = (CellLayout) launcher.getWorkspace().getChildAt(0);
        // The folder's rectangle is kept so that Mail can be checked to take exactly its place.
        Rect cell = Gestures.rect(launcher, folder(launcher));
        folder(launcher).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Folder open = launcher.getWorkspace().getOpenFolder();
        Gestures.longPress(launcher, Gestures.find(open, BubbleTextView.class, "Maps"), 0);
        menuButton(R.id.btn_delete);

        assertNull(launcher.getWorkspace().getOpenFolder());
        assertNull(folder(launcher));
        // Mail appears at the folder's cell (2, 0), with the same rectangle.
        assertSame(Gestures.icon(launcher, "Mail"), page.getChildAt(2, 0));
        assertEquals(cell, Gestures.rect(launcher, Gestures.icon(launcher, "Mail")));
        ZenriNor restarted = SampleApps.startLauncher();
        assertNull(folder(restarted));
        assertNull(Gestures.icon(restarted, "Maps"));
        assertNotNull(Gestures.icon(restarted, "Mail"));
    }

    /** Apps installed or removed while the launcher runs gain or lose their icon. */
    @Test
    public void packageChangesAddAndRemoveIcons() throws Exception {
        // The app is added to the package manager first, then PACKAGE_ADDED with a package: URI
        // tells the launcher. Idling delivers the broadcast, and idleUntilLoaded runs before the
        // check.
        SampleApps.install(RuntimeEnvironment.getApplication(), "com.example.music", "Music");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED,
                Uri.fromParts("package", "com.example.music", null)));
        shadowOf(Looper.getMainLooper()).idle();
        SampleApps.idleUntilLoaded();
        assertNotNull(Gestures.icon(launcher, "Music"));

        // Removal follows the same order: delete from the package manager, then send
        // PACKAGE_REMOVED. Music must remain.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.example.maps");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED,
                Uri.fromParts("package", "com.example.maps", null)));
        shadowOf(Looper.getMainLooper()).idle();
        SampleApps.idleUntilLoaded();
        assertNull(Gestures.icon(launcher, "Maps"));
        assertNotNull(Gestures.icon(launcher, "Music"));
    }
}
