/*
 * Exercises the desktop's search bar and touch gestures on a started launcher. Swipes and a pinch
 * are built as MotionEvent sequences and dispatched to the drag layer wrapper. Each test then
 * idles the main looper long enough for animations before checking what opened. Sample apps are
 * installed and the hot-words singleton is cleared before each test, so every launch starts from
 * the same state. Other tests cover the hide dialog and whether its choice persists, the search
 * intent and back key, and a bar tap that searches the web for the shown hot word.
 */
package com.zenrinor.launcher.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zenrinor.launcher.Launcher;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.SampleApps;
import com.zenrinor.launcher.ZenriNor;
import com.zenrinor.launcher.preference.LauncherPreferences;
import com.zenrinor.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The desktop's search bar, its hot words, the desktop's gestures (DragLayerWrapper). */
@RunWith(RobolectricTestRunner.class)
public class SearchBarAndGesturesTest {

    @Before
    public void installApps() {
        SampleApps.installDefaults(RuntimeEnvironment.getApplication());
        // Cleared so each launcher builds a fresh manager instead of carrying over words loaded in
        // an earlier test.
        ReflectionHelpers.setStaticField(HotWordsManager.class, "instance", null);
    }

    /** A one-finger vertical swipe from the middle of the desktop, through the launcher's root. */
    private static void swipe(Launcher launcher, float dy) {
        View root = launcher.getDragLayerWrapper();
        // Starts at the root's centre; for a 480 by 800 root, the touch begins at (240, 400).
        float x = root.getWidth() / 2f;
        float y = root.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Four moves 10 ms apart cover the distance in quarters. A dy of -400 moves to y-100,
        // y-200, y-300 and y-400, and UP lands at y+dy at 50 ms. A negative dy swipes up and a
        // positive one pulls down.
        for (int i = 1; i <= 4; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 4, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y + dy, 0));
        // One second of looper time lets the gesture's animation settle before state is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    @Test
    public void swipeUpSetToAllAppsOpensTheDrawer() throws Exception {
        // Gesture actions are stored as one JSON string. This rewrites the swipe-up entry as text,
        // so it takes effect only if the stored value holds exactly no_gesture for pref_swipe_up.
        LauncherPreferences.getInstance().setGestureActions(
                LauncherPreferences.getInstance().getGestureActions().replace(
                        "\"pref_swipe_up\":\"no_gesture\"", "\"pref_swipe_up\":\"all_apps\""));
        ZenriNor launcher = SampleApps.startLauncher();
        assertFalse(launcher.isAllAppsVisible());
        swipe(launcher, -400);
        assertTrue(launcher.isAllAppsVisible());
    }

    @Test
    public void aSymmetricPinchInRunsItsAction() throws Exception {
        ZenriNor launcher = SampleApps.startLauncher();
        View root = launcher.getDragLayerWrapper();
        float x = root.getWidth() / 2f;
        float y = root.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The pointer index 1, shifted into the action's index bits, marks the second finger going
        // down. The fingers sit at x and x+200, so the first stays where the single-finger down
        // began.
        root.dispatchTouchEvent(twoFingers(t, t + 5, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x + 100, y, 100));
        for (int i = 1; i <= 4; i++) { // the fingers close in on their midpoint, which stays put
            // halfSpan falls to 80, 60, 40 and then 20, so the gap between the fingers shrinks
            // from 200 to 40 px.
            root.dispatchTouchEvent(twoFingers(t, t + 5 + 10 * i, MotionEvent.ACTION_MOVE, x + 100, y, 100 - 20 * i));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(launcher.getWorkspace().isInOverviewMode()); // pinch in's default: edit screens
    }

    /** Two fingers on a horizontal line, each halfSpan from (x, y). */
    private static MotionEvent twoFingers(long down, long time, int action, float x, float y, float halfSpan) {
        // Pointer ids 0 and 1 stay the same across events, so the gesture code can track each
        // finger.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = i == 0 ? x - halfSpan : x + halfSpan;
            at[i].y = y;
        }
        // The trailing arguments are metaState, buttonState, xPrecision, yPrecision, deviceId,
        // edgeFlags, source and flags, all zero except the precisions of 1.
        return MotionEvent.obtain(down, time, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pullDownOpensTheSearchPage() throws Exception {
        ZenriNor launcher = SampleApps.startLauncher();
        swipe(launcher, 600);
        assertTrue(launcher.getSearchPage().isPageShown());
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.search_page_container).getVisibility());
    }

    /** A pull shorter than half the page's travel lets the page slide back. */
    @Test
    public void shortPullSpringsBack() throws Exception {
        ZenriNor launcher = SampleApps.startLauncher();
        // The default Y translation is the page's travel distance. A pull of half minus 10 px
        // stays just short of the midpoint; a travel of 500 gives a 240 px pull.
        float half = launcher.getSearchPage().getSearchPageDefaultTransY() / 2;
        swipe(launcher, half - 10);
        assertNotEquals(View.VISIBLE, launcher.findViewById(R.id.search_page_container).getVisibility());
    }

    @Test
    public void hiddenSearchBarStaysHiddenAfterARestart() throws Exception {
        ZenriNor launcher = SampleApps.startLauncher();
        View bar = launcher.getSearchBar();
        assertEquals(View.VISIBLE, bar.getVisibility());
        ((android.view.ViewGroup) bar).getChildAt(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SampleApps.idleUntilLoaded();
        assertEquals(View.GONE, bar.getVisibility());

        // A second launcher must read the saved choice, which shows the hidden state was persisted
        // and not just applied to the old view.
        ZenriNor again = SampleApps.startLauncher();
        assertEquals(View.GONE, again.getSearchBar().getVisibility());
    }

    @Test
    public void searchShortcutOpensTheSearchPage() throws Exception {
        ActivityController<ZenriNor> controller = Robolectric.buildActivity(ZenriNor.class).setup();
        SampleApps.idleUntilLoaded();
        // The action com.zenrinor.search, delivered as a new intent to the running launcher, opens
        // the search page.
        controller.newIntent(new Intent("com.zenrinor.search"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(controller.get().getSearchPage().isPageShown());

        controller.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(controller.get().getSearchPage().isPageShown());
        // Back must also set the page's parent container to GONE, not only clear the page's shown
        // state.
        assertEquals(View.GONE, ((View) controller.get().getSearchPage().getParent()).getVisibility());
    }

    @Test
    public void theBarShowsAHotWordAndSearchesTheWebForIt() throws Exception {
        // A browser that resolves http view intents is registered, so the search tap has an
        // activity to start.
        android.content.pm.ResolveInfo browser = new android.content.pm.ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://")), browser);
        StubServer server = StubServer.start(0);
        System.setProperty("launcher.server", server.baseUrl());
        // try/finally releases the server and property even when an assertion fails, because this
        // class has no @After.
        try {
            ActivityController<ZenriNor> controller = Robolectric.buildActivity(ZenriNor.class).setup();
            SampleApps.idleUntilLoaded();
            for (int i = 0; i < 200 && HotWordsManager.getInstance().getRandomWord() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // Pause and resume after the words have loaded, so the bar can show a hot word on
            // resume instead of the default hint.
            controller.pause().resume();
            View bar = controller.get().getSearchBar();
            String word = ((TextView) bar.findViewById(R.id.search_content)).getText().toString();
            assertNotEquals(controller.get().getString(R.string.desk_search_hint_default), word);
            bar.findViewById(R.id.search_btn).performClick();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            // Checks that the URL holds the start of the encoded word; for "Big news", encoded as
            // "Big%20news", the URL must contain "Big".
            assertTrue(started.getDataString().contains(android.net.Uri.encode(word).substring(0, 3)));
        } finally {
            System.clearProperty("launcher.server");
            server.stop();
        }
    }
}
