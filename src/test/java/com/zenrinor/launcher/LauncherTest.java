/*
 * Robolectric tests for the home screen. With the sample apps installed, each app gets one icon on
 * the desktop or hotseat, Phone sits first in the hotseat, and tapping Mail starts its main
 * activity. The other test sets a 5 by 6 desktop grid before starting the launcher. It then checks
 * that the pages fill from the installed apps and that a right-to-left swipe moves to the second
 * page.
 */
package com.zenrinor.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zenrinor.launcher.preference.LauncherPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The home screen shows the installed apps, a tap opens one, a swipe changes page. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * Walks the views depth first and collects only BubbleTextViews tagged with a
     * ShortcutItemInfo. It does not look inside an icon it has collected, and it skips other views
     * that are not view groups.
     */
    private static void collectIcons(View v, List<BubbleTextView> out) {
        if (v instanceof BubbleTextView && v.getTag() instanceof ShortcutItemInfo) {
            out.add((BubbleTextView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectIcons(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void showsOneIconPerLaunchableAppAndTapOpensIt() throws Exception {
        SampleApps.installDefaults(RuntimeEnvironment.getApplication());
        ZenriNor launcher = SampleApps.startLauncher();

        List<BubbleTextView> icons = new ArrayList<>();
        collectIcons(launcher.getWorkspace(), icons);
        collectIcons(launcher.getHotseat(), icons);
        // One icon per sample app, each with the title in element 1 of its DEFAULT entry, across
        // desktop and hotseat together.
        assertEquals(SampleApps.DEFAULT.length, icons.size());
        List<String> titles = new ArrayList<>();
        for (BubbleTextView icon : icons) {
            titles.add(icon.getText().toString());
        }
        for (String[] app : SampleApps.DEFAULT) {
            assertTrue(app[1], titles.contains(app[1]));
        }
        // the app that dials sits in the hotseat
        BubbleTextView phone = (BubbleTextView) launcher.getHotseat().getLayout().getChildAt(0);
        assertEquals("Phone", phone.getText().toString());

        BubbleTextView mail = icons.get(titles.indexOf("Mail"));
        // A tap starts the app's own component, read from the next started intent.
        mail.performClick();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.mail", "com.example.mail.Main"), started.getComponent());
    }

    @Test
    public void gridPreferenceSetsColumnsAndSwipeChangesPage() throws Exception {
        // The grid is set before any launcher starts, so the first launcher builds its pages at 5
        // columns by 6 rows.
        LauncherPreferences.getInstance().setDesktopGridSize(new Point(5, 6), true);
        // With 31 apps and no sample defaults, the 5 * 6 = 30 cells of the first page fill up and
        // the 31st icon opens a second page.
        for (int i = 0; i < 31; i++) {
            SampleApps.install(RuntimeEnvironment.getApplication(), "com.example.app" + i, "App " + i);
        }
        ZenriNor launcher = SampleApps.startLauncher();
        Workspace workspace = launcher.getWorkspace();
        CellLayout first = (CellLayout) workspace.getChildAt(0);
        assertEquals(5, first.getCountX());
        assertEquals(6, first.getCountY());
        assertEquals(30, first.getChildCount());
        assertEquals(2, workspace.getChildCount());

        // The swipe starts at 90% of the width, moves 10% left in each of 8 steps (at i = 8 it
        // reaches 0.9 - 0.8 = 10%), and lifts there after 100 ms. That drag from right to left
        // leaves page 1 current.
        int y = workspace.getHeight() / 2;
        int w = workspace.getWidth();
        long t = SystemClock.uptimeMillis();
        workspace.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (int i = 1; i <= 8; i++) {
            workspace.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    w * (0.9f - 0.1f * i), y, 0));
        }
        workspace.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
        assertEquals(1, workspace.getCurrentPage());
    }
}
