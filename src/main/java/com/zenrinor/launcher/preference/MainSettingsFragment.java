/*
 * Root settings screen. onCreate loads the preference tree and removes the set-default entry and
 * its header when this app already answers the home intent. It also drops the news switch and
 * routes clicks on the remaining entries to onPreferenceClick. That method swaps a sub-settings
 * fragment into R.id.content on the back stack, shows a dialog, starts an activity, or finishes
 * the settings activity. Button clicks arrive through onClick, which also drives the update check
 * with a lazily created UpdateChecker; onDestroy closes that checker's dialogs and sets it back to
 * silent.
 */
package com.zenrinor.launcher.preference;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.ZenriNor;
import com.zenrinor.launcher.Launcher;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.customview.ToothedGearView;
import com.zenrinor.launcher.gesture.GestureDetectorActivity;
import com.zenrinor.launcher.util.FontManager;
import com.zenrinor.launcher.util.UpdateChecker;
import com.zenrinor.setdefault.DefaultLauncherResolver;

public class MainSettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener, View.OnClickListener {

    private SettingsActivity settingsActivity;
    private Preference setDefaultPref;
    private FixedSwitchPreference abcNewsPref;
    private Preference aboutUsPref;
    private Preference rateUsPref;
    private Preference gesturePref;
    private Preference restartLauncherPref;
    private Preference desktopPref;
    private Preference lookFeelPref;
    private Preference toolsPref;
    private ToothedGearView gearView;
    private Preference smartLockerPref;
    private Preference resetScreenPref;
    private ListView listView;
    /**
     * True from onCheckStarted until onCheckFinished. While it is set, further update-button taps
     * return early, so only one check runs at a time.
     */
    private boolean updating;
    /**
     * Created on the first update-button tap and reused after that. It stays null until then,
     * which is why onDestroy checks for null.
     */
    private UpdateChecker updateManager;

    private void initListView(){

    }

    /**
     * Asks the package manager which activity would answer a plain home intent, matching only
     * default-capable activities, and returns that activity's package.
     */
    public String getDefaultHomePackage() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        PackageManager pm = getActivity().getPackageManager();
        ResolveInfo info = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return info.activityInfo.packageName;
    }

    /**
     * Compares package names only, so it is true whenever the resolved home activity belongs to
     * this app.
     */
    public boolean isDefaultLauncher() {
        String packageName = getActivity().getPackageName();
        String defaultHomePackage = getDefaultHomePackage();
        return packageName.equals(defaultHomePackage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Has the same effect as the pref_set_default entry in onPreferenceClick: it opens the
            // default-home flow, logs two events and closes settings.
            case R.id.pref_button_setdefault:
                // Set a Default home system opened.
                DefaultLauncherResolver.start(getActivity());
                AnalyticsTracker.trackEvent("launcher_setting", "launcher_setting_set_default");
                AnalyticsTracker.trackEvent("setdefault_from_all", "settings");
                getActivity().finish();
                break;
            case R.id.settings_update_btn:
                Log.d("DEBUG UPDATE", "onClick: -->");
                AnalyticsTracker.trackEvent("setting", "launcher_setting", "launcher_setting_check_update");
                // The tap is tracked even when a check is already running.
                if (updating) {
                    return;
                }

                if (updateManager == null) {
                    updateManager = UpdateChecker.from(getActivity());
                    // Set to not silent for this user-started check; onDestroy sets it back to
                    // silent.
                    updateManager.setSilent(false);
                }
                updateManager.checkForUpdateWithCallback(getActivity(), true, new UpdateChecker.UpdateCallback() {
                    @Override
                    public void onCheckStarted() {
                        // When present, the gear animates for exactly as long as updating is true.
                        updating = true;
                        if (gearView != null) {
                            gearView.start();
                        }
                    }

                    @Override
                    public void onCheckFinished() {
                        updating = false;
                        if (gearView != null) {
                            gearView.stop();
                        }
                    }
                });
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceManager manager = getPreferenceManager();
        settingsActivity = (SettingsActivity) getActivity();
        addPreferencesFromResource(R.xml.launcher_preferences);

        // MainSetting Preferences
        aboutUsPref = manager.findPreference("pref_about_us");
        rateUsPref = manager.findPreference("pref_rate_us");
        gesturePref = manager.findPreference("pref_gesture");
        restartLauncherPref = manager.findPreference("pref_restart_launcher");
        abcNewsPref = (FixedSwitchPreference) manager.findPreference("pref_abc_news");
        setDefaultPref = manager.findPreference("pref_set_default");
        // When this app is already the default home, both the entry and its "head" header leave
        // the screen and no click listener is set. Otherwise the entry stays and opens the
        // default-home flow.
        if(isDefaultLauncher()) {
            getPreferenceScreen().removePreference(setDefaultPref);
            getPreferenceScreen().removePreference(manager.findPreference("head"));
        }else {
            setDefaultPref.setOnPreferenceClickListener(this);
        }

        // The news switch is removed whenever the resource defines it, so it never appears on this
        // screen.
        if (abcNewsPref != null) {
            getPreferenceScreen().removePreference(abcNewsPref);
        }
        aboutUsPref.setOnPreferenceClickListener(this);
        rateUsPref.setOnPreferenceClickListener(this);
        gesturePref.setOnPreferenceClickListener(this);
        restartLauncherPref.setOnPreferenceClickListener(this);
        setHasOptionsMenu(true);

        // Desktop Preferences
        desktopPref = manager.findPreference("desktop");
        lookFeelPref = manager.findPreference("look_feel");
        toolsPref = manager.findPreference("setting_tools");
        smartLockerPref = manager.findPreference("smart_locker_settings");
        resetScreenPref = manager.findPreference("pref_reset_screen");

        desktopPref.setOnPreferenceClickListener(this);
        lookFeelPref.setOnPreferenceClickListener(this);
        toolsPref.setOnPreferenceClickListener(this);
        smartLockerPref.setOnPreferenceClickListener(this);
        resetScreenPref.setOnPreferenceClickListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_preference, container, false);
        listView = (ListView) view.findViewById(android.R.id.list);
        initListView();
        // Fonts are applied to the inflated tree before it is returned, so every child view
        // present at this point gets the custom font.
        FontManager.applyFont(getActivity(),(ViewGroup)view);
        return view;
    }

    @Override
    public void onDestroy() {
        // Each of the three dialogs is dismissed only if it exists and is showing. Any exception
        // is logged, and super.onDestroy still runs.
        try{
            if(null != updateManager){
                if(null != updateManager.getUpdateDialog() && updateManager.getUpdateDialog().isShowing()){
                    updateManager.getUpdateDialog().dismiss();
                }
                if(null != updateManager.getProgressDialog() && updateManager.getProgressDialog().isShowing()){
                    updateManager.getProgressDialog().dismiss();
                }
                if(null != updateManager.getLatestVersionDialog() && updateManager.getLatestVersionDialog().isShowing()){
                    updateManager.getLatestVersionDialog().dismiss();
                }
                updateManager.setSilent(true);
            }
        }catch (Exception e){
            Log.e("SettingActivity","Fail dismiss dialog");
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Sub-screens replace this one in R.id.content and go onto the back stack, so Back returns
        // here and onResume restores the title. The transaction begun above is committed only in
        // those branches.
        PreferenceFragment fragment;

        switch (preference.getKey()){
            case "desktop":
                fragment = new DesktopSettingsFragment();
                transaction.replace(R.id.content, fragment, "DesktopFragment");
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case "look_feel":
                fragment = new LookFeelFragment();
                transaction.replace(R.id.content, fragment, "LookFeelFragment");
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case "setting_tools":
                fragment = new ToolsSettingsFragment();
                transaction.replace(R.id.content, fragment, "ToolsFragment");
                transaction.addToBackStack(null);
                transaction.commit();
                break;

            case "smart_locker_settings":
                fragment = new SmartLockerSettingsFragment();
                transaction.replace(R.id.content, fragment, "SmartLockerSettingsFragment");
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case "pref_reset_screen":
                // The reset dialog is shown through the fragment manager directly, not through the
                // transaction begun above.
                DialogFragment newFragment = new ResetLauncherDialog();
                newFragment.show(getFragmentManager(), "ResetHomeScreenFragment");
                AnalyticsTracker.trackEvent("launcher_setting", "launcher_setting_reset");
                break;
            case "pref_about_us":
                settingsActivity.setTitle(getResources().getString(R.string.pref_about_us));
                transaction.replace(R.id.content, new AboutUsFragment(), "About us");
                transaction.addToBackStack(null);
                transaction.commit();
                AnalyticsTracker.trackEvent("setting", "launcher_setting", "launcher_setting_about_us");
                break;
            case "pref_restart_launcher":{
                AnalyticsTracker.trackEvent("setting", "launcher_setting", "restart_launcher");
                // The settings activity finishes first. The launcher is recreated only if the app
                // still holds one, after ZenriNor.clearPreviousLauncher runs.
                getActivity().finish();
                Launcher launcher = LauncherApp.getInstance().getLauncher();
                if (launcher != null) {
                    ZenriNor.clearPreviousLauncher();
                    launcher.recreate();
                }
                break;
            }

            case "pref_gesture":{
                Intent intent = new Intent(getActivity(), GestureDetectorActivity.class);
                // NEW_TASK starts the gesture screen in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                AnalyticsTracker.trackEvent("setting", "launcher_setting", "open_gesture_set");
                break;
            }
            case "pref_rate_us":{
                DialogFragment rateUsFragment = new RateUsDialogFragment();
                // Showing with a transaction makes the dialog fragment commit that transaction
                // itself.
                rateUsFragment.show(getFragmentManager().beginTransaction(), "rateus");
                AnalyticsTracker.trackEvent("setting", "rate_us", "rate_us_open_from_setting");
                break;
            }
            case "pref_set_default":{
                DefaultLauncherResolver.start(getActivity());
                AnalyticsTracker.trackEvent("launcher_setting", "launcher_setting_set_default");
                AnalyticsTracker.trackEvent("setdefault_from_all", "settings");
                // The settings activity closes right after the default-home flow starts.
                getActivity().finish();
                break;
            }
        }

        // Every click is reported as handled, including keys with no matching case.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores this screen's title after a sub-screen has set its own.
        settingsActivity.setTitle(getResources().getString(R.string.abc_settings));

    }
}
