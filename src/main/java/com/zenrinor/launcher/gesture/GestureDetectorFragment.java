/*
 * Shows a preference screen with one entry for each of eight gestures. Each entry's summary is the
 * text of the action currently stored for it in the JSON gesture map in LauncherPreferences.
 * Tapping an entry opens the shared GestureActionDialog, tagged with that preference's key. After
 * a save, the dialog calls refreshSummaries so the summaries update.
 */
package com.zenrinor.launcher.gesture;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrinor.launcher.R;
import com.zenrinor.launcher.preference.LauncherPreferences;
import com.zenrinor.launcher.util.JsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class GestureDetectorFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

    private Preference swipeUpPref;
    private Preference swipeDownPref;
    private Preference longPressPref;
    private Preference pinchOutPref;
    private Preference pinchInPref;
    private Preference twoSwipeUpPref;
    private Preference twoSwipeDownPref;
    private Preference doubleTapPref;

    /**
     * A single dialog instance is reused for every gesture; the tag given to show decides which
     * gesture it edits.
     */
    private GestureActionDialog actionDialog;
    /**
     * Maps each gesture key to the action name stored for it; it is reloaded on every
     * refreshSummaries call.
     */
    private HashMap<String, String> stringNames;


    private void initPreferences(View view) {
        PreferenceManager manager = getPreferenceManager();
        // The XML must be added before the findPreference calls below, or they would find nothing.
        addPreferencesFromResource(R.xml.gesture_preferences);
        swipeUpPref = manager.findPreference("pref_swipe_up");
        swipeDownPref = manager.findPreference("pref_swipe_down");
        longPressPref = manager.findPreference("pref_long_press");
        pinchOutPref = manager.findPreference("pref_pinch_out");
        pinchInPref = manager.findPreference("pref_pinch_in");
        twoSwipeUpPref = manager.findPreference("pref_two_swipe_up");
        twoSwipeDownPref = manager.findPreference("pref_two_swipe_down");
        doubleTapPref = manager.findPreference("pref_double_tap");
        // Summaries are filled before the listeners are attached, which requires every one of the
        // eight keys to exist in the XML.
        refreshSummaries();
        swipeUpPref.setOnPreferenceClickListener(this);
        swipeDownPref.setOnPreferenceClickListener(this);
        longPressPref.setOnPreferenceClickListener(this);
        pinchOutPref.setOnPreferenceClickListener(this);
        pinchInPref.setOnPreferenceClickListener(this);
        twoSwipeUpPref.setOnPreferenceClickListener(this);
        twoSwipeDownPref.setOnPreferenceClickListener(this);
        doubleTapPref.setOnPreferenceClickListener(this);
        actionDialog = new GestureActionDialog();
    }

    /**
     * Two lookups happen in turn: the gesture key gives an action name, and that name gives a
     * string resource. For example, "pref_swipe_up" to "open_search" to the text of
     * R.string.open_search.
     */
    private String getLocalizedSummary(String key) {
        return getString(getResources().getIdentifier(stringNames.get(key), "string", getActivity().getPackageName()));
    }

    /**
     * Rereads the map from LauncherPreferences rather than reusing stringNames, so values just
     * written by GestureActionDialog show up.
     */
    public void refreshSummaries() {
        stringNames = (HashMap<String, String>) JsonUtils.fromJson(LauncherPreferences.getInstance().getGestureActions(), new TypeToken<HashMap<String, String>>() {
        }.getType());
        swipeUpPref.setSummary(getLocalizedSummary("pref_swipe_up"));
        swipeDownPref.setSummary(getLocalizedSummary("pref_swipe_down"));
        longPressPref.setSummary(getLocalizedSummary("pref_long_press"));
        pinchOutPref.setSummary(getLocalizedSummary("pref_pinch_out"));
        pinchInPref.setSummary(getLocalizedSummary("pref_pinch_in"));
        twoSwipeUpPref.setSummary(getLocalizedSummary("pref_two_swipe_up"));
        twoSwipeDownPref.setSummary(getLocalizedSummary("pref_two_swipe_down"));
        doubleTapPref.setSummary(getLocalizedSummary("pref_double_tap"));
    }

    public void showActionDialog(String tag) {
        // Any fragment already registered under this tag is removed in the same transaction that
        // shows the dialog, so only one dialog is left under that tag.
        android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
        android.app.Fragment prev = getFragmentManager().findFragmentByTag(tag);
        if (prev != null) {
            ft.remove(prev);
        }
        actionDialog.show(ft, tag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view parameter passed to initPreferences is not read there; the preferences come
        // from the XML resource.
        View view = inflater.inflate(R.layout.layout_preference, null);
        initPreferences(view);
        return view;
    }

    // Ignores further clicks while one is being handled
    private boolean isHandlingClick = false;

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The flag is cleared before this method returns, so it covers only the time the call
        // runs.
        if (isHandlingClick) {
            return true;
        }
        isHandlingClick = true;
        String gestureType = null;
        try {
            // Each preference is matched by identity to its key, and that key is also the map key,
            // the dialog tag and the title resource name.
            if (preference == swipeUpPref) {
                gestureType = "pref_swipe_up";
            } else if (preference == swipeDownPref) {
                gestureType = "pref_swipe_down";
            } else if (preference == longPressPref) {
                gestureType = "pref_long_press";
            } else if (preference == pinchOutPref) {
                gestureType = "pref_pinch_out";
            } else if (preference == pinchInPref) {
                gestureType = "pref_pinch_in";
            } else if (preference == twoSwipeUpPref) {
                gestureType = "pref_two_swipe_up";
            } else if (preference == twoSwipeDownPref) {
                gestureType = "pref_two_swipe_down";
            } else if (preference == doubleTapPref) {
                gestureType = "pref_double_tap";
            }

            // A preference that matches none of the eight fields leaves gestureType null, and no
            // dialog is shown.
            if (gestureType != null) {
                showActionDialog(gestureType);
            }
        } catch (Exception e) {}
        isHandlingClick = false;
        // Returning true marks the click as handled, including clicks ignored by the guard.
        return true;
    }
}
