/*
 * Shows the about-us settings screen. onCreate loads the preference XML, sends clicks on the
 * updates, facebook and feedback entries to this fragment, and puts the app's version name in the
 * updates summary. onPreferenceClick acts on the entry's key. Updates creates one UpdateChecker on
 * first use and runs a check. Feedback opens FeedbackActivity. Facebook opens the page in the
 * installed app or, failing that, in a browser. Feedback and facebook clicks then log an analytics
 * event, and onClick does the same for views with those ids. onDestroy closes any update dialog
 * still showing.
 */
package com.zenrinor.launcher.preference;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.base.FeedbackActivity;
import com.zenrinor.launcher.util.UpdateChecker;

public class AboutUsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener,
        View.OnClickListener {

    private LauncherPreferences preferences;
    /**
     * Null until the first updates click, then reused for later clicks; onDestroy reads it to
     * close the dialogs it opened.
     */
    private UpdateChecker updateChecker;
    /**
     * Set by casting the host activity in onCreate, so this fragment can only be hosted by a
     * SettingsActivity, or the cast throws.
     */
    private SettingsActivity settingsActivity;
    private boolean[] flags = new boolean[4];


    // Log an event in the "setting" category with the given action and label.
    private void trackEvent(String action, String label) {
        AnalyticsTracker.sendEvent("setting", action, label);
    }

    @Override
    public void onClick(View v) {
        String action = "";
        // Only the facebook and feedback ids reach the tracking call; any other view returns early
        // and is not logged.
        switch(v.getId()){
            case R.id.facebook:
                try {
                    final String urlFaceBook = "https://www.facebook.com/examplepage/";
                    PackageManager packageManager = getActivity().getPackageManager();
                    PackageInfo packageInfo = packageManager.getPackageInfo("com.facebook.katana", 0);
                    //获取facebook官方程序的信息,如果没有安装会爆出异常
                    int versionCode = packageInfo.versionCode;
                    String uri;
                    // Installed versions at or above this threshold get a facewebmodal link that
                    // wraps the web URL; lower versions get the page scheme link.
                    if (versionCode >= 3002850) {
                        uri = "fb://facewebmodal/f?href=" + urlFaceBook;
                    } else { //其他版本
                        uri = "fb://page/examplepage";
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(uri));
                    getActivity().startActivity(intent);
                } catch (Exception e) {
                    Log.e("AboutUsFragment","Fail find facebook app");
                    //如果上面异常,说明没有安装facebook客户端,则直接打开浏览器访问facebook网页
                    final String urlFaceBook = "https://www.facebook.com/examplepage/";
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(urlFaceBook));
                    getActivity().startActivity(intent);
                }

                action = "launcher_setting_facebook";
                break;
            case R.id.feedback:
                Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                getActivity().startActivity(intent);
                action = "launcher_setting_feedback";
                break;
            default:
                return;
        }
        trackEvent("launcher_setting", action);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceManager preferenceManager = getPreferenceManager();
        settingsActivity = (SettingsActivity) getActivity();
        // Must run before the findPreference calls below, which return entries from this XML.
        addPreferencesFromResource(R.xml.about_us_preferrence);
        Preference updatePref = preferenceManager.findPreference("updates");
        updatePref.setOnPreferenceClickListener(this);

        Preference facebookPref = preferenceManager.findPreference("facebook");
        facebookPref.setOnPreferenceClickListener(this);

        Preference feedbackPref = preferenceManager.findPreference("feedback");
        feedbackPref.setOnPreferenceClickListener(this);

        PackageManager manager = null;
        PackageInfo info = null;

        try {
            manager = getActivity().getPackageManager();
            // Looks up this app's own package to read its versionName.
            info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            String currentVersion = info.versionName;
            // The summary is the string resource followed by the version name. For example, a
            // resource "Version " and versionName "2.1" give "Version 2.1".
            currentVersion = getResources().getString(R.string.check_update_version)+currentVersion;
            preferenceManager.findPreference("updates").setSummary(currentVersion);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /* Set item layout */
        View view = inflater.inflate(R.layout.layout_preference, container, false);

        return view;

    }


    @Override
    public void onResume() {
        super.onResume();
        // Takes the shared LauncherPreferences instance again on every resume.
        preferences = LauncherPreferences.getInstance();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dialog dismissal runs inside a try, so a failure while tearing down is only logged and
        // does not crash onDestroy.
        try {
            if (updateChecker != null) {
                if (updateChecker.getUpdateDialog() != null && updateChecker.getUpdateDialog().isShowing()) {
                    updateChecker.getUpdateDialog().dismiss();
                }
                if (updateChecker.getProgressDialog() != null && updateChecker.getProgressDialog().isShowing()) {
                    updateChecker.getProgressDialog().dismiss();
                }
                if (updateChecker.getLatestVersionDialog() != null && updateChecker.getLatestVersionDialog().isShowing()) {
                    updateChecker.getLatestVersionDialog().dismiss();
                }
                // Sets the reverse of the setSilent(false) applied when the checker is created on
                // click.
                updateChecker.setSilent(true);
            }
        } catch (Exception e) {
            Log.e("SettingActivity","Fail dismiss dialog");
        }
    }
    @Override
    public boolean onPreferenceClick(Preference preference) {
        String action = "";
        // Every branch returns false, so the framework does not treat the click as handled by this
        // listener.
        switch (preference.getKey()) {
            case "updates":
                if (updateChecker == null) {
                    updateChecker = UpdateChecker.from(this.getActivity());
                    updateChecker.setSilent(false);
                }
                // Returns right after starting the check, so update clicks skip the analytics call
                // at the end.
                updateChecker.checkForUpdate(this.getActivity(), true);
                return false;
            case "feedback":
                Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                getActivity().startActivity(intent);
                action = "launcher_setting_feedback";
                break;
            case "facebook":
                try {
                    final String urlFaceBook = "https://www.facebook.com/examplepage/";
                    PackageManager packageManager = getActivity().getPackageManager();
                    PackageInfo packageInfo = packageManager.getPackageInfo("com.facebook.katana", 0);
                    //获取facebook官方程序的信息,如果没有安装会爆出异常
                    int versionCode = packageInfo.versionCode;
                    String uri;
                    if (versionCode >= 3002850) {
                        uri = "fb://facewebmodal/f?href=" + urlFaceBook;
                    } else { //其他版本
                        uri = "fb://page/examplepage";
                    }
                    Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(uri));
                    getActivity().startActivity(intent1);
                } catch (Exception e) {
                    Log.e("AboutUsFragment","Fail find facebook app");
                    //如果上面异常,说明没有安装facebook客户端,则直接打开浏览器访问facebook网页
                    final String urlFaceBook = "https://www.facebook.com/examplepage/";
                    Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(urlFaceBook));
                    getActivity().startActivity(intent1);
                }

                action = "launcher_setting_facebook";

                break;
            default:
                return false;
        }
        trackEvent("launcher_setting", action);


        return false;
    }
}
