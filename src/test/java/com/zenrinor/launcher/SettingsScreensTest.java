/*
 * Tests three settings screens, each opened on its own through SettingsTest.settingsWith without
 * starting a launcher. The smart locker switch is read back through PrefsHelper. The auto
 * wallpaper switch also turns Wi-Fi only on and enables that row. The rate-us dialog's dislike
 * button starts FeedbackActivity.
 */
package com.zenrinor.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.Preference;

import com.zenrinor.launcher.base.FeedbackActivity;
import com.zenrinor.launcher.battery.util.PrefsHelper;
import com.zenrinor.launcher.preference.DailyWallpaperFragment;
import com.zenrinor.launcher.preference.LauncherPreferences;
import com.zenrinor.launcher.preference.RateUsDialogFragment;
import com.zenrinor.launcher.preference.SettingsActivity;
import com.zenrinor.launcher.preference.SmartLockerSettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Auto wallpaper, smart lock switch, rate us. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * JUnit builds a new test instance for each test method, so each test reads the application of
     * its own run.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void smartLockSwitchIsStored() {
        SmartLockerSettingsFragment locker = new SmartLockerSettingsFragment();
        SettingsTest.settingsWith(locker);
        // The switch starts off, so one click turns it on.
        assertFalse(PrefsHelper.isSimpleLockerOpen(context));
        SettingsTest.clickPreference(locker, "simple_locker_open_key");
        assertTrue(PrefsHelper.isSimpleLockerOpen(context));
    }

    @Test
    public void autoWallpaperSwitchTurnsWifiOnlyOnWithIt() {
        DailyWallpaperFragment daily = new DailyWallpaperFragment();
        SettingsTest.settingsWith(daily);
        Preference wifiOnly = daily.findPreference("pref_only_wifi");
        // The Wi-Fi only row starts disabled and becomes enabled once auto wallpaper is turned on.
        assertFalse(wifiOnly.isEnabled());
        SettingsTest.clickPreference(daily, "pref_auto_wallpaper");
        assertTrue(LauncherPreferences.getInstance().isAutoWallpaperEnabled());
        assertTrue(LauncherPreferences.getInstance().isOnlyWifiEnabled());
        assertTrue(wifiOnly.isEnabled());
        // the interval shows its default, the fourth value
        assertEquals("24 hours", daily.findPreference("pref_select_time").getSummary().toString());
    }

    @Test
    public void rateUsDislikeOpensFeedback() {
        // A plain empty Fragment is used only to get a settings activity whose fragment manager
        // can show the dialog.
        SettingsActivity settings = SettingsTest.settingsWith(new android.app.Fragment()).get();
        RateUsDialogFragment rateUs = new RateUsDialogFragment();
        rateUs.show(settings.getFragmentManager().beginTransaction(), "rateus");
        // Idling commits the show transaction so the dialog exists before getDialog() is called.
        shadowOf(Looper.getMainLooper()).idle();
        rateUs.getDialog().findViewById(R.id.dislike).performClick();
        // The earliest started intent is expected to target FeedbackActivity.
        assertEquals(FeedbackActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
