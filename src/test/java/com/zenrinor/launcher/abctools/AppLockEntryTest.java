/*
 * Builds the install intent of the "com.zenrinor.launcher.AbcAppLock" shortcut through
 * CreateShortcutActivity and launches ABCAppLockActivity with it. It then checks which activity
 * that entry starts, first with no password stored and then with one.
 */
package com.zenrinor.launcher.abctools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zenrinor.launcher.CreateShortcutActivity;
import com.zenrinor.launcher.ShortcutItemInfo;
import com.zenrinor.launcher.lockapp.AppLockEnterPasswordActivity;
import com.zenrinor.launcher.lockapp.AppLockManagerActivity;
import com.zenrinor.launcher.preference.LauncherPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app lock through the AbcAppLock shortcut: its manager first, its PIN screen once a PIN is set. */
@RunWith(RobolectricTestRunner.class)
public class AppLockEntryTest {

    /**
     * A new entry activity is built on every call, so the second call runs after the PIN has been
     * set.
     */
    private static Intent openAppLockShortcut() {
        ShortcutItemInfo shortcut = CreateShortcutActivity.getInstallShortcut(
                "com.zenrinor.launcher.AbcAppLock", RuntimeEnvironment.getApplication());
        ABCAppLockActivity entry = Robolectric.buildActivity(ABCAppLockActivity.class, shortcut.getIntent()).setup().get();
        // Returns the earliest intent started by the entry, or null if it started none.
        return shadowOf(entry).getNextStartedActivity();
    }

    @Test
    public void appLockShortcutOpensTheManagerThenThePinScreen() {
        assertEquals(AppLockManagerActivity.class.getName(), openAppLockShortcut().getComponent().getClassName());

        // Any stored password works here; "1234" is just a sample.
        LauncherPreferences.getInstance().setLockPassword("1234");
        Intent pin = openAppLockShortcut();
        assertEquals(AppLockEnterPasswordActivity.class.getName(), pin.getComponent().getClassName());
        // The "from" extra is "setting", the same as when app lock is opened from tools settings.
        assertEquals("setting", pin.getStringExtra("from"));
    }
}
