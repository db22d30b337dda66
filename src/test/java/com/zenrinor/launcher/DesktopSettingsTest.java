/*
 * Robolectric test that the desktop settings' pref_searchbar switch turns the search-bar
 * preference off at once, while the running launcher keeps its bar visible until the settings
 * activity pauses. The settings screen is hosted through SettingsTest.settingsWith.
 */
package com.zenrinor.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.zenrinor.launcher.preference.DesktopSettingsFragment;
import com.zenrinor.launcher.preference.LauncherPreferences;
import com.zenrinor.launcher.preference.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The desktop settings' search-bar switch hides the launcher's search bar when the screen is left. */
@RunWith(RobolectricTestRunner.class)
public class DesktopSettingsTest {

    @Test
    public void searchBarSwitchOffHidesTheBar() throws Exception {
        SampleApps.installDefaults(RuntimeEnvironment.getApplication());
        ZenriNor launcher = SampleApps.startLauncher();
        DesktopSettingsFragment fragment = new DesktopSettingsFragment();
        ActivityController<SettingsActivity> settings = SettingsTest.settingsWith(fragment);
        SettingsTest.clickPreference(fragment, "pref_searchbar");
        assertFalse(LauncherPreferences.getInstance().isSearchBarEnabled());
        assertEquals(View.VISIBLE, launcher.getSearchBar().getVisibility());
        // The launcher applies the change when the settings activity pauses, so the bar turns GONE
        // only after this call.
        settings.pause();
        assertEquals(View.GONE, launcher.getSearchBar().getVisibility());
        SampleApps.idleUntilLoaded();
    }
}
