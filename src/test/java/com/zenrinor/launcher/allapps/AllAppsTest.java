/*
 * Tests the all-apps drawer of a launcher running the six sample apps. It covers the A-to-Z list
 * and a tap, search results and the no-results text, and dragging a found app to the desktop, kept
 * across a restart. It also covers the custom long-press setting, refusal on a locked layout, and
 * how sections fill the drawer's rows. openDrawer runs before each test, starting a launcher and
 * tapping the hotseat's "Apps" button, and one test calls it again after changing a setting.
 * findByText walks the view tree for a shown BubbleTextView with the exact text.
 */
package com.zenrinor.launcher.allapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrinor.launcher.BubbleTextView;
import com.zenrinor.launcher.CellLayout;
import com.zenrinor.launcher.Gestures;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.SampleApps;
import com.zenrinor.launcher.ZenriNor;
import com.zenrinor.launcher.preference.LauncherPreferences;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The all-apps drawer, opened from the hotseat's button of a running launcher. */
@RunWith(RobolectricTestRunner.class)
public class AllAppsTest {
    private ZenriNor launcher;
    private AllAppsContainerView drawer;

    @Before
    public void openDrawer() throws Exception {
        SampleApps.installDefaults(RuntimeEnvironment.getApplication());
        // a finger, not a keyboard, works the drawer
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        launcher = SampleApps.startLauncher();
        // The drawer is a view inside the launcher, found by id, and stays the same object while
        // this launcher lives.
        drawer = (AllAppsContainerView) launcher.findViewById(R.id.apps_view);
        // The "Apps" button must be shown in the hotseat, or findByText returns null and the click
        // fails.
        findByText(launcher.getHotseat(), "Apps").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(launcher.isAllAppsVisible());
    }

    /**
     * Returns the first match in depth-first order, or null when none. Only shown views count, so
     * a hidden copy of the same title is skipped.
     */
    private static BubbleTextView findByText(View root, String text) {
        List<BubbleTextView> found = new ArrayList<>();
        collect(root, text, found);
        return found.isEmpty() ? null : found.get(0);
    }

    private static void collect(View v, String text, List<BubbleTextView> out) {
        // A matching view is added and not searched further; anything else that is a ViewGroup has
        // each child searched in order.
        if (v instanceof BubbleTextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            out.add((BubbleTextView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), text, out);
            }
        }
    }

    private void type(String query) {
        ((EditText) drawer.findViewById(R.id.search_box_input)).setText(query);
        // Idling lets the filtering started by the text change run before the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsAppsAtoZAndTapOpensOne() {
        RecyclerView list = (RecyclerView) drawer.findViewById(R.id.apps_list_view);
        // Adapter items with a null appInfo are skipped, so only app titles are collected.
        List<AllAppsStore.AppListItem> items = drawer.mApps.getAdapterItems();
        List<String> titles = new ArrayList<>();
        for (AllAppsStore.AppListItem item : items) {
            if (item.appInfo != null) {
                titles.add(item.appInfo.title);
            }
        }
        // Installed as Phone, Mail, Maps, Camera, Clock, Notes, the apps are expected here sorted
        // by title.
        assertEquals("[Camera, Clock, Mail, Maps, Notes, Phone]", titles.toString());
        BubbleTextView mail = findByText(list, "Mail");
        assertNotNull(mail);
        mail.performClick();
        // The tap starts the component pkg + ".Main" that SampleApps.install registered for Mail.
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.mail", "com.example.mail.Main"), started.getComponent());
    }

    @Test
    public void typingSearchesAndShowsNoResultsText() {
        // "ma" matches only Mail and Maps among the six titles, so the results hold exactly two
        // items.
        type("ma");
        RecyclerView results = (RecyclerView) drawer.findViewById(R.id.recycler_search);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(2, results.getAdapter().getItemCount());
        assertNotNull(findByText(results, "Mail"));
        assertNotNull(findByText(results, "Maps"));

        // "zz" matches nothing: the results list is hidden and the main list shows the empty text
        // quoting the query.
        type("zz");
        RecyclerView list = (RecyclerView) drawer.findViewById(R.id.apps_list_view);
        assertEquals(View.GONE, results.getVisibility());
        TextView empty = (TextView) list.findViewById(R.id.empty_text);
        assertEquals("No apps found matching \"zz\"", empty.getText().toString());

        // An empty query leaves the drawer without a filter.
        type("");
        assertFalse(drawer.mApps.hasFilter());
    }

    @Test
    public void longPressDragsTheFoundAppToTheDesktopWhereItIsKept() throws Exception {
        // Phone sits in the hotseat, so the desktop has no icon of it yet
        type("pho");
        // Phone is taken from the search results, not from the A-to-Z list.
        BubbleTextView phone = findByText(drawer.findViewById(R.id.recycler_search), "Phone");
        CellLayout page = (CellLayout) launcher.getWorkspace().getChildAt(0);
        Rect r = Gestures.rect(launcher, page);
        // lifted over the last cell of the first page
        Gestures.drag(launcher, phone, r.right - r.width() / 8f, r.bottom - r.height() / 10f);
        // The drop closes the drawer. No started activity means the long press did not also count
        // as a tap.
        assertFalse(launcher.isAllAppsVisible());
        assertNull(shadowOf(launcher).getNextStartedActivity());
        // The drop point, 7/8 across and 9/10 down, lands in the cell at column 3, row 4.
        assertEquals("Phone", ((TextView) page.getChildAt(3, 4)).getText().toString());

        // A new launcher reads the stored position and shows Phone in the same cell.
        ZenriNor restarted = SampleApps.startLauncher();
        page = (CellLayout) restarted.getWorkspace().getChildAt(0);
        assertEquals("Phone", ((TextView) page.getChildAt(3, 4)).getText().toString());
    }

    /** With the custom long press on, a drawer icon held for less than the system's time is a long press. */
    @Test
    public void customLongPressComesBeforeTheSystemsTime() throws Exception {
        // Held for 50 ms less than the system's long-press timeout. With the preference off, the
        // drawer stays open, so no drag began.
        long held = ViewConfiguration.getLongPressTimeout() - 50;
        hold(findByText(drawer.findViewById(R.id.apps_list_view), "Phone"), held);
        assertTrue(launcher.isAllAppsVisible());

        // The preference is written to the launcher's named preferences, and commit() returns
        // after writing. openDrawer then builds a new launcher and drawer that read it.
        launcher.getSharedPreferences(LauncherApp.getPreferencesName(), Context.MODE_PRIVATE).edit()
                .putBoolean("custom_long_press", true).commit();
        openDrawer();
        hold(findByText(drawer.findViewById(R.id.apps_list_view), "Phone"), held);
        // This time the shorter hold began a drag, which closed the drawer.
        assertFalse(launcher.isAllAppsVisible());
    }

    /** Puts a finger on the view through the launcher's DragLayer and keeps it there for the time. */
    private void hold(View view, long millis) {
        // Finds the view's rectangle in DragLayer coordinates and presses its centre. idleFor
        // moves the looper's clock forward by the given time and runs tasks due in that span. No
        // ACTION_UP is sent, so the finger stays down.
        Rect r = new Rect();
        launcher.getDragLayer().getDescendantRectRelativeToSelf(view, r);
        long t = SystemClock.uptimeMillis();
        launcher.getDragLayer().dispatchTouchEvent(
                MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void longPressOnALockedLayoutIsRefused() {
        // The lock is set on the running launcher, with the drawer already open.
        LauncherPreferences.getInstance().setLayoutLocked(true);
        int before = ((CellLayout) launcher.getWorkspace().getChildAt(0)).getChildCount();
        // The long click is sent straight to the view, without a timed touch.
        findByText(drawer.findViewById(R.id.apps_list_view), "Phone").performLongClick();
        assertTrue(launcher.isAllAppsVisible());
        assertEquals(before, ((CellLayout) launcher.getWorkspace().getChildAt(0)).getChildCount());
        // The refusal shows the lock layout toast text, while the drawer stays open and the page's
        // child count is unchanged.
        assertEquals(launcher.getString(R.string.pre_tools_lock_layout_toast), ShadowToast.getTextOfLatestToast());
    }

    /** Each section starts a row; a short row (one app of the drawer's three columns) takes the next section. */
    @Test
    public void sectionsStartRowsUnlessTheRowIsShort() {
        // Groups the laid-out app views by their top coordinate. The TreeMap orders the rows from
        // top to bottom, and child order gives the order within a row.
        RecyclerView list = (RecyclerView) drawer.findViewById(R.id.apps_list_view);
        Map<Integer, List<String>> rows = new TreeMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child instanceof BubbleTextView) {
                if (!rows.containsKey(child.getTop())) {
                    rows.put(child.getTop(), new ArrayList<String>());
                }
                rows.get(child.getTop()).add(((TextView) child).getText().toString());
            }
        }
        // Camera and Clock fill the C row and Mail and Maps the M row. Notes alone would make a
        // short row, so Phone joins it.
        assertEquals("[[Camera, Clock], [Mail, Maps], [Notes, Phone]]", rows.values().toString());
    }
}
