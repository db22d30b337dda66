/*
 * Tests the tools settings screen opened through SettingsTest.settingsWith. Hide apps finishes the
 * settings activity and shows the hidden apps panel in a running launcher. App lock starts the
 * manager without a PIN, and the PIN screen, with "from" set to "setting", once one is stored. The
 * push notifications entry opens a fragment tagged "PushNotificationSetting", whose weather switch
 * changes both the NotificationSettings instance and the default shared preferences. Only the hide
 * apps test starts a launcher.
 */
package com.zenrinor.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.zenrinor.launcher.lockapp.AppLockEnterPasswordActivity;
import com.zenrinor.launcher.lockapp.AppLockManagerActivity;
import com.zenrinor.launcher.notification.push.NotificationSettings;
import com.zenrinor.launcher.preference.LauncherPreferences;
import com.zenrinor.launcher.preference.NotificationSettingsFragment;
import com.zenrinor.launcher.preference.SettingsActivity;
import com.zenrinor.launcher.preference.ToolsSettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Tools settings (app-lock entry, hidden apps) and notification settings. */
@RunWith(RobolectricTestRunner.class)
public class ToolsSettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void hideAppsEntryOpensThePanel() throws Exception {
        // Only this test needs a running launcher, because the panel belongs to it.
        SampleApps.installDefaults(context);
        ZenriNor launcher = SampleApps.startLauncher();
        ToolsSettingsFragment tools = new ToolsSettingsFragment();
        SettingsActivity settings = SettingsTest.settingsWith(tools).get();
        assertFalse(launcher.isHideAppsVisible());
        SettingsTest.clickPreference(tools, "pref_hide_app");
        // Settings finishing leaves the launcher in front with the panel shown.
        assertTrue(settings.isFinishing());
        assertTrue(launcher.isHideAppsVisible());
    }

    @Test
    public void appLockEntryOpensTheManagerWithoutAPinAndThePinScreenWithOne() {
        ToolsSettingsFragment tools = new ToolsSettingsFragment();
        SettingsActivity settings = SettingsTest.settingsWith(tools).get();
        SettingsTest.clickPreference(tools, "pref_lock_app");
        // No PIN is stored yet, so the manager is started.
        assertEquals(AppLockManagerActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // Any stored password changes the target. The same tools fragment is clicked again without
        // reopening the screen.
        LauncherPreferences.getInstance().setLockPassword("1234");
        SettingsTest.clickPreference(tools, "pref_lock_app");
        Intent pin = shadowOf(settings).getNextStartedActivity();
        assertEquals(AppLockEnterPasswordActivity.class.getName(), pin.getComponent().getClassName());
        assertEquals("setting", pin.getStringExtra("from"));
    }

    @Test
    public void aPushSwitchIsStoredAndReadByNotificationSettings() {
        // loadPreferences reads the stored values, so weather starts off before the switch is
        // touched.
        NotificationSettings notifications = NotificationSettings.getInstance(context);
        notifications.loadPreferences(context);
        assertFalse(notifications.isWeatherEnabled());
        ToolsSettingsFragment tools = new ToolsSettingsFragment();
        SettingsActivity settings = SettingsTest.settingsWith(tools).get();
        SettingsTest.clickPreference(tools, "pref_set_notification");
        NotificationSettingsFragment push = (NotificationSettingsFragment)
                settings.getFragmentManager().findFragmentByTag("PushNotificationSetting");
        SettingsTest.clickPreference(push, "pref_notification_weather");
        // The same instance reports the change before any reload.
        assertTrue(notifications.isWeatherEnabled());
        // The value is also stored under the preference's key in the default shared preferences;
        // false is only the fallback when the key is missing.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("pref_notification_weather", false));
        // read again from the preferences, as on the next start
        notifications.loadPreferences(context);
        // Reading from storage again keeps it on.
        assertTrue(notifications.isWeatherEnabled());
    }
}
