/*
 * Robolectric tests for the launcher menu opened with the menu key. They cover theme, widgets,
 * screen edit and set-default, and also the all-apps shortcut intent. openMenu sends a menu key
 * press, runs half a second of main-looper time, and returns the launcher's menu view. The tests
 * then click an item and check the started intent or the launcher state that item opens.
 */
package com.zenrinor.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.zenrinor.launcher.base.LauncherMenu;
import com.zenrinor.setdefault.prefs.LauncherSettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The launcher menu. */
@RunWith(RobolectricTestRunner.class)
public class LauncherMenuTest {

    private static LauncherMenu openMenu(Launcher launcher) {
        launcher.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // Running 500 ms of looper time lets delayed or animated work from the key press finish
        // before the menu is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return launcher.getLauncherMenu();
    }

    @Test
    public void menuKeyOpensTheMenuAndThemesStartsThePortal() throws Exception {
        SampleApps.installDefaults(RuntimeEnvironment.getApplication());
        ZenriNor launcher = SampleApps.startLauncher();
        LauncherMenu menu = openMenu(launcher);
        assertTrue(menu.isMenuOpen());
        assertEquals(View.VISIBLE, menu.getVisibility());

        // The theme item starts the theme portal with the "start_key" extra set to "theme", and
        // the menu closes.
        menu.findViewById(R.id.menu_theme).performClick();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals("com.zenrinor.launcher.theme.ThemeShopPortalActivity", started.getComponent().getClassName());
        assertEquals("theme", started.getStringExtra("start_key"));
        assertFalse(menu.isMenuOpen());
    }

    @Test
    public void widgetsAndEditScreensOpenTheLauncherPanels() throws Exception {
        SampleApps.installDefaults(RuntimeEnvironment.getApplication());
        ZenriNor launcher = SampleApps.startLauncher();
        openMenu(launcher).findViewById(R.id.menu_widgets).performClick();
        assertTrue(launcher.isWidgetsViewVisible());

        // Back closes the widgets panel first, so the menu opens again on the plain desktop.
        launcher.onBackPressed();
        openMenu(launcher).findViewById(R.id.menu_screen_edit).performClick();
        assertTrue(launcher.getWorkspace().isInOverviewMode());
    }

    @Test
    public void setDefaultOffersARetryWhenAnotherHomeIsStillTheDefault() throws Exception {
        SampleApps.installDefaults(RuntimeEnvironment.getApplication());
        // A controller is kept, unlike startLauncher, so this test can pause and resume the
        // launcher later.
        ActivityController<ZenriNor> controller = Robolectric.buildActivity(ZenriNor.class).setup();
        ZenriNor launcher = controller.get();
        SampleApps.idleUntilLoaded();
        // Reflection sets LauncherSettingsStore's static sInstance to null, dropping the instance
        // earlier code left behind.
        ReflectionHelpers.setStaticField(LauncherSettingsStore.class, "sInstance", null);
        // Another app is installed with a MAIN, HOME and DEFAULT filter of priority 1, so a home
        // other than this launcher stays resolvable as the default.
        ComponentName otherHome = SampleApps.install(launcher, "com.example.home", "Other home");
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        home.setPriority(1);
        shadowOf(launcher.getPackageManager()).addIntentFilterForActivity(otherHome, home);
        openMenu(launcher).findViewById(R.id.menu_set_default).performClick();
        // the resolver goes in front; back from it, the launcher asks to try again
        shadowOf(launcher).clearNextStartedActivities();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Pausing and resuming stands for the user leaving the resolver and coming back without
        // choosing this launcher.
        controller.pause().resume();
        // The retry activity is started through the application, so it is read from the
        // application's queue, not the activity's.
        Intent retry = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.zenrinor.setdefault.DefaultLauncherRetry", retry.getComponent().getClassName());
    }

    /** The launcher's "show all apps" and "edit screens" shortcuts. */
    @Test
    public void showAllAppsShortcutOpensTheDrawer() throws Exception {
        SampleApps.installDefaults(RuntimeEnvironment.getApplication());
        ActivityController<ZenriNor> controller = Robolectric.buildActivity(ZenriNor.class).setup();
        ZenriNor launcher = controller.get();
        SampleApps.idleUntilLoaded();
        // The shortcut is an intent whose EXTRA_SHORTCUT_INTENT is the launch intent. That intent
        // resolves to the launcher itself, as asserted next.
        Intent shortcut = CreateShortcutActivity.createAllAppsShortcut(launcher);
        Intent launch = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(launcher.getComponentName(),
                launch.resolveActivity(launcher.getPackageManager()));
        // A running launcher that receives the shortcut's intent opens the app drawer.
        controller.newIntent(new Intent(launch));
        assertTrue(launcher.isAllAppsVisible());

        // A launcher started with that intent also opens the drawer once loading has finished.
        ActivityController<ZenriNor> started = Robolectric.buildActivity(ZenriNor.class, launch).setup();
        SampleApps.idleUntilLoaded();
        assertTrue(started.get().isAllAppsVisible());
        // After recreate the drawer is closed, so the intent takes effect when it arrives and is
        // not replayed when the activity is recreated.
        started.get().recreate();
        SampleApps.idleUntilLoaded();
        assertFalse(started.get().isAllAppsVisible());
    }
}
