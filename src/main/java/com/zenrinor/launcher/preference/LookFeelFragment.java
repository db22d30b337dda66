/*
 * Settings screen for appearance: transition style, wallpaper blur, a link to the font scanner and
 * folder grid size. The blur switch and the grid list write straight to LauncherPreferences, while
 * the transition and grid preferences also report to the activity's shared change listener.
 * onPause compares the grid size with the value seen at create or at the last refresh, and asks
 * the app to rebuild its layout only when it changed. Every field is set in onCreate, so the other
 * callbacks rely on it having run.
 */
package com.zenrinor.launcher.preference;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.font.FontScanFragment;
import com.zenrinor.launcher.util.WallpaperUtils;

public class LookFeelFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {
    private FixedSwitchPreference wallpaperBlurPref;
    private SettingsActivity settingsActivity;
    private Preference pendingTransitionPref;
    private Preference fontScanPref;
    private FontListPreference gridNumberPref;

    /**
     * Grid size at create or at the last layout refresh; onPause compares against it.
     */
    private int initialGridNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceManager manager = getPreferenceManager();
        settingsActivity = (SettingsActivity) getActivity();
        addPreferencesFromResource(R.xml.launcher_settings_look_feel_pref);

        pendingTransitionPref = manager.findPreference("pref_pending_transition_key");
        // Hands the stored string, or "" when none is stored, to the activity's listener so that
        // it reflects the saved choice at once.
        bindStoredPreference(pendingTransitionPref);

        wallpaperBlurPref = (FixedSwitchPreference) manager.findPreference("pref_wallpaper_blur");
        // The switch state comes from LauncherPreferences, not from this preference's stored value.
        wallpaperBlurPref.setChecked(LauncherPreferences.getInstance().isBlurEnabled());
        wallpaperBlurPref.setOnPreferenceChangeListener(this);

        fontScanPref = manager.findPreference("pref_font_scan");
        fontScanPref.setOnPreferenceClickListener(this);

        // Must be assigned before bindGridPreference, because getGridNumberValue reads this field.
        gridNumberPref = (FontListPreference) manager.findPreference("pre_folder_grid_number");
        bindGridPreference(gridNumberPref);
        initialGridNumber = LauncherPreferences.getInstance().getGridNumber();
        gridNumberPref.setValue((String) getGridNumberValue());
        gridNumberPref.setOnWallpaperDisplayListener(new FontListPreference.OnWallpaperDisplayListener() {
            @Override
            public void onChanged(int whichItem) {
                // List index 0 means a grid of 3 and index 1 a grid of 2; any other index changes
                // nothing.
                switch (whichItem) {
                    case 0:
                        LauncherPreferences.getInstance().setGridNumber(3, true);
                        break;
                    case 1:
                        LauncherPreferences.getInstance().setGridNumber(2, true);
                        break;
                }
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_preference, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Refreshes the layout only when the grid differs from its value at the last refresh, e.g.
        // 3 at create and 2 now.
        if (LauncherPreferences.getInstance().getGridNumber() != initialGridNumber) {
            // The event is logged only when the grid size actually changed.
            AnalyticsTracker.trackEvent("setting", "launcher_setting", "set_folder_grid_size");
            LauncherApp.getInstance().refreshLayout();
            initialGridNumber = LauncherPreferences.getInstance().getGridNumber();
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Only the blur switch registers this listener, so newValue is a Boolean here. Returning
        // true lets the switch keep its new state.
        boolean enabled = (boolean) newValue;
        String key = preference.getKey();
        switch (key) {
            case "pref_wallpaper_blur":
                LauncherPreferences.getInstance().setBlurEnabled(enabled);
                // The flag is stored before the wallpaper blur is reapplied.
                WallpaperUtils.applyWallpaperBlur(getActivity());
                break;
        }
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        String key = preference.getKey();

        switch (key){
            case "pref_font_scan":{
                settingsActivity.setTitle(getResources().getString(R.string.pref_setting_font));
                // Replaces this screen in R.id.content and keeps it on the back stack, so Back
                // returns here and onResume restores this screen's title.
                transaction.replace(R.id.content, new FontScanFragment(), "font scan");
                transaction.addToBackStack(null);
                transaction.commit();
                AnalyticsTracker.trackEvent("setting", "launcher_setting", "font_scan");
                break;
            }
        }

        // Returning false lets the preference go on with its default click handling.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        settingsActivity.setTitle(getResources().getString(R.string.launcher_setting_look_feel));
    }

    private CharSequence getGridNumberValue() {
        // A grid of 3 maps to the first entry value, and any other number, such as 2, maps to the
        // second.
        return LauncherPreferences.getInstance().getGridNumber() == 3 ? gridNumberPref.getEntryValues()[0] : gridNumberPref.getEntryValues()[1];
    }

    private void bindGridPreference(Preference preference) {
        Preference.OnPreferenceChangeListener onPreferenceChangeListener = settingsActivity.getPreferenceChangeListener();
        preference.setOnPreferenceChangeListener(onPreferenceChangeListener);

        // Calls the listener once with the current value, as if the user had just chosen it.
        onPreferenceChangeListener.onPreferenceChange(preference, getGridNumberValue());
    }

    private void bindStoredPreference(Preference preference) {
        Preference.OnPreferenceChangeListener onPreferenceChangeListener = settingsActivity.getPreferenceChangeListener();
        preference.setOnPreferenceChangeListener(onPreferenceChangeListener);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(preference.getContext());
        String value = prefs.getString(preference.getKey(), "");

        onPreferenceChangeListener.onPreferenceChange(preference, value);
    }

}
