/*
 * Configures automatic daily wallpaper changes with three entries: an auto-change switch, a
 * Wi-Fi-only switch and a list of change times. onCreate seeds the switches from
 * LauncherPreferences, and their change listeners write each new value back there. The Wi-Fi and
 * time entries are disabled while auto-change is off. The time value comes from the default
 * SharedPreferences, with the fourth item of the values array as fallback. The summary shows the
 * entry label that matches the value.
 */
package com.zenrinor.launcher.preference;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.R;

public class DailyWallpaperFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {
    private LauncherPreferences wallpaperSettings;
    FixedSwitchPreference autoWallpaperPref;
    FixedSwitchPreferenceTwo wifiOnlyPref;
    private ListPreference timePref;

    /**
     * For a ListPreference, finds the value's index and shows the entry at that index. A value not
     * in the list gives a null summary. Any other preference shows the raw string.
     */
    private void updateSummary(Preference timePref, String time) {
        // Show the entry of the selected value as the summary.
        CharSequence summary = time;
        if (timePref instanceof ListPreference) {
            final ListPreference listPref = (ListPreference) timePref;
            int indexOfValue = listPref.findIndexOfValue(time);
            summary = indexOfValue >= 0 ?
                    listPref.getEntries()[indexOfValue]
                    : null;
        }
        timePref.setSummary(summary);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getPreferenceManager();
        wallpaperSettings = LauncherPreferences.getInstance();
        addPreferencesFromResource(R.xml.daily_wallpaper_preferences);
        // These casts require the XML entries to be of these custom types; otherwise they throw
        // ClassCastException.
        autoWallpaperPref = (FixedSwitchPreference) findPreference("pref_auto_wallpaper");
        wifiOnlyPref = (FixedSwitchPreferenceTwo) findPreference("pref_only_wifi");
        timePref = (FontListPreferenceTwo) findPreference("pref_select_time");

        autoWallpaperPref.setChecked(wallpaperSettings.isAutoWallpaperEnabled());
        wifiOnlyPref.setChecked(wallpaperSettings.isOnlyWifiEnabled());
        timePref.setOnPreferenceClickListener(this);

        // Turning auto-change on or off writes the same value to both the auto and the Wi-Fi-only
        // flags, and enables or disables the other two entries to match.
        autoWallpaperPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Log.d("xxxx", "onPreferenceChange: " + newValue);
                wallpaperSettings.setAutoWallpaperEnabled((Boolean) newValue);
                wallpaperSettings.setOnlyWifiEnabled((Boolean) newValue);
                wifiOnlyPref.setEnabled((Boolean) newValue);
                timePref.setEnabled((Boolean) newValue);
                if ((Boolean) newValue) {
                    // Enabling resets the stored last-change time to 0, ticks the Wi-Fi switch to
                    // match the stored flag, and sends an analytics event. Disabling sends none.
                    wallpaperSettings.setLastWallpaperChangeTime(0L);
                    wifiOnlyPref.setChecked(true);

                    AnalyticsTracker.sendEvent("setting", "auto_change_wallpaper", "open_auto_change_wallpaper");
                }
                // Returning true lets the switch keep the new checked state.
                return true;
            }
        });

        wifiOnlyPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                wallpaperSettings.setOnlyWifiEnabled((Boolean) newValue);
                return true;
            }
        });

        // Set the default value
        SharedPreferences defPrefs = PreferenceManager.getDefaultSharedPreferences(timePref.getContext());
        // The fallback reads index 3, so the values array must hold at least four items.
        String timeValue = defPrefs.getString(timePref.getKey(), getResources().getStringArray(R.array.pref_auto_change_wallpaper_time_values)[3]);
        timePref.setValue(timeValue);

        // This listener takes the place of the one set on timePref earlier, since a preference
        // holds a single click listener.
        timePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AnalyticsTracker.sendAction("auto_change_wallpaper", "auto_change_wallpaper_time");
                return true;
            }
        });
        timePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Shows the label of the newly chosen time before the value is stored.
                updateSummary(preference, String.valueOf(newValue));
                return true;
            }
        });
        updateSummary(timePref, timeValue);
        // Sets the same disabled state at startup that the auto-change listener applies when the
        // switch is turned off.
        if (!wallpaperSettings.isAutoWallpaperEnabled()) {
            wifiOnlyPref.setEnabled(false);
            timePref.setEnabled(false);
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /* Set item layout */
        return inflater.inflate(R.layout.layout_preference, container, false);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Returns false so the click is not consumed.
        return false;
    }
}
