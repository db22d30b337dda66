/*
 * A settings page with a single switch for simple_locker_open_key. onCreate inflates the XML
 * screen and seeds the switch from PrefsHelper.isSimpleLockerOpen. It also attaches an anonymous
 * listener that writes each change back through PrefsHelper.putBoolean, sending an analytics event
 * only when the switch is turned off. onResume sets the host activity's title.
 */
package com.zenrinor.launcher.preference;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.battery.util.PrefsHelper;

public class SmartLockerSettingsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    private SettingsActivity mActivity;
    private FixedSwitchPreference lockerSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_preference, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        PreferenceManager pm = getPreferenceManager();

        // The cast requires the host activity to be a SettingsActivity; any other host throws
        // ClassCastException.
        mActivity = ((SettingsActivity)getActivity());
        addPreferencesFromResource(R.xml.launcher_settings_smart_locker_settings_pref);

        // The XML resource must define this key as a FixedSwitchPreference. A wrong type fails the
        // cast, and a missing key yields null and a NullPointerException on the next line.
        lockerSwitch = (FixedSwitchPreference) pm.findPreference("simple_locker_open_key");
        lockerSwitch.setChecked(PrefsHelper.isSimpleLockerOpen(getActivity().getApplicationContext()));
        lockerSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(final Preference preference, Object newValue) {
                boolean activate = (Boolean) newValue;
                if(!activate){
                    AnalyticsTracker.sendEvent("simple_locker_category", "close");
                }
                PrefsHelper.putBoolean(preference.getContext(), "simple_locker_open_key", activate);
                // Returning true lets the switch take newValue as its checked state.
                return true;
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        mActivity.setTitle(getResources().getString(R.string.launcher_setting_smart_locker_settings));
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        getFragmentManager().beginTransaction();
        return true;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean value = (boolean) newValue;
        return true;
    }

}
