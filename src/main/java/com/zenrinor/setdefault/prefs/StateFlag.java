package com.zenrinor.setdefault.prefs;

import android.content.SharedPreferences;

/**
 * One stored boolean. isSet() answers the value read when the flag was made or last refreshed.
 */
public class StateFlag {

    private final SharedPreferences mPrefs;
    private final String mName;
    private boolean mSet;

    StateFlag(SharedPreferences prefs, String name) {
        mPrefs = prefs;
        mName = name;
        refresh();
    }

    public boolean isSet() {
        return mSet;
    }

    public void refresh() {
        mSet = mPrefs.getBoolean(mName, false);
    }
}
