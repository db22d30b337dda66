/*
 * Builds the desktop section of the launcher settings from an XML preference resource and reacts
 * to its entries. The search bar, layout lock and add-shortcut switches save their state through
 * LauncherPreferences in onPreferenceChange, and the first two also send an analytics event. A
 * click either opens the grid dialog, swaps in a sub-screen fragment on the back stack, or only
 * logs an event for the two list entries. The search bar switch is applied to the running launcher
 * only in onPause, by comparing it with a snapshot taken at creation.
 */
package com.zenrinor.launcher.preference;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
import com.zenrinor.launcher.LauncherUtils;

public class DesktopSettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {

    /**
     * Holds the search bar state last applied to the launcher; onCreate sets it and onPause
     * compares against it and refreshes it.
     */
    private boolean           searchBarVisible;
    private SettingsActivity  activity;
    private Preference        desktopGridPref,
                              autoWallpaperPref;
    private FixedSwitchPreference searchBarPref,
            lockLayoutPref, classificationPref;
    private Preference        iconLayoutPref;

    private FontListPreference wallpaperDisplayPref;

    private FontListPreference scrollEffectPref;
    private FixedSwitchPreference addShortcutPref;

    /**
     * Attaches the activity's shared change listener, then calls it once with the string stored
     * under the preference key (an empty string when nothing is stored), so the entry reflects the
     * saved value before the user touches it.
     */
    private void initPreferenceValue(Preference preference) {
        Preference.OnPreferenceChangeListener listener = activity.getPreferenceChangeListener();
        preference.setOnPreferenceChangeListener(listener);
        Context context = preference.getContext();
        String key = preference.getKey();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String defaultValue = prefs.getString(key, "");
        listener.onPreferenceChange(preference, defaultValue);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceManager manager = getPreferenceManager();
        // The cast requires the host to be a SettingsActivity, which initPreferenceValue and
        // onPreferenceClick both rely on.
        activity = (SettingsActivity) getActivity();

        addPreferencesFromResource(R.xml.launcher_settings_desktop_pref);
        desktopGridPref = manager.findPreference("pref_desktop_grid");
        iconLayoutPref = manager.findPreference("pref_icon_layout");
        autoWallpaperPref = manager.findPreference("pref_auto_wallpaper");
        searchBarPref = (FixedSwitchPreference) manager.findPreference("pref_searchbar");
        lockLayoutPref = (FixedSwitchPreference) manager.findPreference("pref_lock_layout");
        classificationPref = (FixedSwitchPreference) manager.findPreference("pref_classification");
        addShortcutPref = (FixedSwitchPreference) manager.findPreference("pref_add_desktop_shortcut");
        wallpaperDisplayPref = (FontListPreference) manager.findPreference("pref_wallpaper_display_key");
        scrollEffectPref = (FontListPreference) manager.findPreference("pref_scroll_effect");
        // Both list entries get the activity's change listener through initPreferenceValue and
        // this fragment only as their click listener, so their value changes never reach
        // onPreferenceChange here.
        initPreferenceValue(scrollEffectPref);
        initPreferenceValue(wallpaperDisplayPref);
        desktopGridPref.setOnPreferenceClickListener(this);
        iconLayoutPref.setOnPreferenceClickListener(this);
        autoWallpaperPref.setOnPreferenceClickListener(this);
        scrollEffectPref.setOnPreferenceClickListener(this);
        wallpaperDisplayPref.setOnPreferenceClickListener(this);

        // Snapshot taken at creation and refreshed in onPause after each apply; onPause compares
        // the switch against it to decide whether the launcher needs updating.
        searchBarVisible = LauncherPreferences.getInstance().isSearchBarEnabled();
        searchBarPref.setChecked(searchBarVisible);
        searchBarPref.setOnPreferenceChangeListener(this);

        // The lock layout and add-shortcut switches are seeded from LauncherPreferences and
        // written back in onPreferenceChange.
        lockLayoutPref.setChecked(LauncherPreferences.getInstance().isLayoutLocked());
        lockLayoutPref.setOnPreferenceChangeListener(this);

        addShortcutPref.setChecked(LauncherPreferences.getInstance().isAddDesktopShortcutEnabled());
        addShortcutPref.setOnPreferenceChangeListener(this);

        // Re-apply the current wallpaper whenever the display mode changes
        wallpaperDisplayPref.setOnWallpaperDisplayListener(new FontListPreference.OnWallpaperDisplayListener() {
            @Override
            public void onChanged(int mode) {
                // Nothing is re-applied when no current wallpaper bitmap can be obtained.
                Bitmap bitmap = LauncherUtils.getWallpaperBitmap(getActivity());
                if (bitmap != null) {
                    com.zenrinor.launcher.util.WallpaperUtils.setWallpaper(getActivity(), bitmap, mode);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates a custom layout in place of the default preference list view.
        return inflater.inflate(R.layout.layout_preference, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only touch the launcher if the search bar setting actually changed
        if (searchBarPref.isChecked() != searchBarVisible) {
            LauncherApp.getInstance().onSearchBarSettingChanged();
            // Refreshing the snapshot before showing or hiding the bar means that a later pause
            // with no further toggle does nothing.
            searchBarVisible = searchBarPref.isChecked();
            if (searchBarPref.isChecked()) {
                LauncherApp.getInstance().getLauncher().getSearchBar().show(false);
            } else {
                LauncherApp.getInstance().getLauncher().getSearchBar().hide(false);
            }
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The unchecked cast to Boolean works because only the three switches registered in
        // onCreate route here; the list entries use the activity's listener instead.
        boolean value = (Boolean) newValue;
        String category = "launcher_setting";
        String action = "";
        // Each case saves the new state, and returning true lets the switch keep it. The
        // add-shortcut case returns early, so unlike the other two it sends no analytics event.
        switch (preference.getKey()) {
            case "pref_searchbar":
                LauncherPreferences.getInstance().setSearchBarEnabled(value);
                action = "hide_search_bar";
                break;
            case "pref_lock_layout":
                LauncherPreferences.getInstance().setLayoutLocked(value);
                action = "lock_launcher_layout";
                break;
            case "pref_add_desktop_shortcut":
                LauncherPreferences.getInstance().setAddDesktopShortcutEnabled(value);
                return true;
            default:
                return true;
        }
        AnalyticsTracker.sendEvent("setting", category, action);
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // A transaction is begun on every click, but only the two sub-screen cases that break out
        // of the switch commit it; every other case returns first.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        String category = "launcher_setting";
        String action = "";
        switch (preference.getKey()) {
            case "pref_desktop_grid":
                AnalyticsTracker.sendEvent("setting", category, "launcher_setting_desktop_grid");
                DesktopGridDialogFragment dialogFragment = new DesktopGridDialogFragment();
                // The dialog is a support DialogFragment, so it is shown through the activity's
                // support fragment manager rather than this fragment's framework manager.
                dialogFragment.show(activity.getSupportFragmentManager().beginTransaction(), "desktopgrid");
                return false;
            case "pref_icon_layout":
                AnalyticsTracker.sendEvent("setting", category, "launcher_setting_icon_layout");
                activity.setTitle(getResources().getString(R.string.icon_layout));
                // Replacing the content and adding the change to the back stack lets Back return
                // to this list, where onResume restores the title that was changed here.
                fragmentTransaction.replace(R.id.content, new IconLayoutFragment(), "IconLayout");
                break;
            case "pref_auto_wallpaper":
                activity.setTitle(getResources().getString(R.string.pref_auto_wallpaper));
                fragmentTransaction.replace(R.id.content, new DailyWallpaperFragment(), "DailyWallpaperFragment");
                break;
            case "pref_scroll_effect":
                action = "launcher_setting_screen_transition";
                AnalyticsTracker.sendEvent("setting", category, action);
                // Returning false leaves the normal click handling, which opens the list, to the
                // preference itself; this case only logs the click.
                return false;
            case "pref_wallpaper_display_key":
                action = "wallpaper_display";
                AnalyticsTracker.sendEvent("setting", category, action);
                return false;
            default:
                return false;
        }

        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        // Returning false here as well keeps the preference's own click handling in place after
        // the sub-screen transaction is committed.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return, including after a sub-screen is popped, and resets the title that
        // onPreferenceClick changed.
        activity.setTitle(getResources().getString(R.string.launcher_setting_desktop));
    }

}
