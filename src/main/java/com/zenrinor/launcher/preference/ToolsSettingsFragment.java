/*
 * A settings page listing three tools: lock apps, hide apps and notification settings. onCreate
 * registers this fragment as the click listener for all three. onPreferenceClick routes on the
 * preference key: it opens an activity, hands over to the launcher, or swaps in a
 * NotificationSettingsFragment. It then sends one analytics event labelled with the chosen tool.
 */
package com.zenrinor.launcher.preference;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.lockapp.AppLockEnterPasswordActivity;
import com.zenrinor.launcher.lockapp.AppLockManagerActivity;

public class ToolsSettingsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    private SettingsActivity mActivity;
    private Preference lockAppPreference;
    private Preference hideAppPreference;
    private Preference notificationPreference;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_preference, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        PreferenceManager pm = getPreferenceManager();

        mActivity = ((SettingsActivity)getActivity());
        // findPreference must find each of the three keys in this XML, or the listener calls below
        // throw NullPointerException.
        addPreferencesFromResource(R.xml.launcher_settings_tools_pref);

        lockAppPreference = pm.findPreference("pref_lock_app");
        hideAppPreference = pm.findPreference("pref_hide_app");
        notificationPreference = pm.findPreference("pref_set_notification");

        lockAppPreference.setOnPreferenceClickListener(this);
        hideAppPreference.setOnPreferenceClickListener(this);
        notificationPreference.setOnPreferenceClickListener(this);
    }

    @Override
    public void onResume(){
        // Runs on every resume, including a return from the notification page through the back
        // stack, which restores this page's title after the notification branch changed it.
        mActivity.setTitle(getResources().getString(R.string.launcher_setting_tools));
        super.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // A transaction is begun for every click but is committed only in the notification branch.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        String eventTrigger = "";
        switch (preference.getKey()){
            case "pref_lock_app":
                // TextUtils.isEmpty treats null and "" alike. With no stored app-lock password the
                // manager activity opens; otherwise the password screen opens with the extra
                // from=setting.
                if (TextUtils.isEmpty(LauncherPreferences.getInstance().getAppLockPassword())) {
                    Intent lockAppIntent = new Intent(getActivity(), AppLockManagerActivity.class);
                    lockAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(lockAppIntent);
                } else {
                    Intent lockAppIntent = new Intent(getActivity(), AppLockEnterPasswordActivity.class);
                    lockAppIntent.putExtra("from", "setting");
                    startActivity(lockAppIntent);
                }
                eventTrigger = "lock_apps";
                break;
            case "pref_hide_app":
                try {
                    // The settings activity is finished before the launcher shows hidden apps. Any
                    // exception from either call is caught and dropped, and the event label is
                    // still set.
                    getActivity().finish();
                    LauncherApp.getInstance().getLauncher().showHideApps();
                } catch (Exception ignored) {}
                eventTrigger = "hide_apps";
                break;
            case "pref_set_notification":
                mActivity.setTitle(getResources().getString(R.string.pref_set_notification));
                // Because of replace plus addToBackStack, Back pops the notification page and
                // brings this page back.
                transaction.replace(R.id.content, new NotificationSettingsFragment(), "PushNotificationSetting");
                transaction.addToBackStack(null);
                transaction.commit();
                eventTrigger = "notification_settings";
                break;
            // Unknown keys return false before any analytics event is sent.
            default:
                return false;
        }
        AnalyticsTracker.sendEvent("setting", "launcher_setting", eventTrigger);
        return false;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean value = (boolean) newValue;
        return true;
    }
}
