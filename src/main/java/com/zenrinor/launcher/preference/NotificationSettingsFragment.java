/*
 * Two notification switches, for weather and memory clean, mirrored onto the NotificationSettings
 * singleton. onCreate seeds each switch from the singleton's current state. It then installs a
 * listener per switch that writes the new state back and returns true, so the switch keeps its new
 * checked state.
 */
package com.zenrinor.launcher.preference;

import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrinor.launcher.R;
import com.zenrinor.launcher.notification.push.NotificationSettings;

public class NotificationSettingsFragment extends PreferenceFragment {

    FixedSwitchPreference weatherPref;
    FixedSwitchPreference memoryCleanPref;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        addPreferencesFromResource(R.xml.notification_settings_preferences);
        weatherPref = (FixedSwitchPreference) findPreference("pref_notification_weather");
        memoryCleanPref = (FixedSwitchPreference) findPreference("pref_notification_memory_clean");
        NotificationSettings notificationSettings = NotificationSettings.getInstance(getActivity());
        weatherPref.setChecked(notificationSettings.isWeatherEnabled());
        memoryCleanPref.setChecked(notificationSettings.isMemoryCleanEnabled());
        weatherPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean isChecked = (boolean) newValue;
                // Both the singleton lookup and the write use the application context rather than
                // the activity.
                Context context = getActivity().getApplicationContext();
                NotificationSettings.getInstance(context).setWeatherPushEnabled(context, isChecked);
                return true;
            }
        });

        memoryCleanPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean isChecked = (boolean) newValue;
                Context context = getActivity().getApplicationContext();
                // This switch's state is stored through setMessagePushEnabled, while its initial
                // state comes from isMemoryCleanEnabled.
                NotificationSettings.getInstance(context).setMessagePushEnabled(context, isChecked);
                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_preference, container, false);
    }
}
