/*
 * Tracks failed app-lock password attempts in the launcher's shared preferences, so the counts
 * survive a restart. init must run before any getter or setter, because prefs and editor stay null
 * until then. recordFailure counts failures inside a two-minute window that opens at the first
 * failure; the fifth failure in that window stores a threshold time. getLockState then reports 4
 * for one minute after that stamp and 3 otherwise, and getRemainingLockoutMillis gives the time
 * left. Every setter commits synchronously.
 */
package com.zenrinor.launcher.lockapp.lockout;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenrinor.launcher.LauncherApp;

public class LockoutManager {
    private static LockoutManager instance;
    /**
     * A window of 120000 ms, measured from the first failure stored as the start time.
     */
    private static int errorWindowMillis = 2 * 60 * 1000;//millis
    private static int lockoutMillis = 1 * 60 * 1000;//millis
    private static int maxErrors = 5;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public static LockoutManager getInstance() {
        if (instance == null) {
            instance = new LockoutManager();
        }
        return instance;
    }

    public void setErrorCount(int count) {
        editor.putInt("app_locl_password_error_num", count).commit();
    }

    public void setErrorStartTime(long time) {
        editor.putLong("app_lock_password_error_start_time", time).commit();
    }

    public void init(Context context) {
        prefs = context.getSharedPreferences(LauncherApp.getPreferencesName(), Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public long getErrorStartTime() {
        return prefs.getLong("app_lock_password_error_start_time", 0l);
    }

    public void setThresholdTime(long time) {
        editor.putLong("app_lock_password_error_threshold_time", time).commit();
    }

    public int getErrorCount() {
        return prefs.getInt("app_locl_password_error_num", 0);
    }

    public long getThresholdTime() {
        return prefs.getLong("app_lock_password_error_threshold_time", 0l);
    }

    /**
     * Returns true when this failure starts or extends a lockout. Example: a first failure at
     * 10000 stores start 10000 and count 1. Failures at 20000, 30000, 40000 and 50000 raise the
     * count to 5 within 120000 ms, so the threshold becomes 50000 and true is returned. A failure
     * at 140000 instead reopens the window with count 1.
     */
    public boolean recordFailure() {
        boolean lockState = false;
        long now = System.currentTimeMillis();

        // Once a threshold is stored, each failure raises the count and moves the threshold to
        // now, which extends the lockout. This method never clears the threshold; only
        // setThresholdTime(0) returns failures to windowed counting.
        if (getThresholdTime() != 0) {
            setErrorCount(getErrorCount() + 1);
            setThresholdTime(now);
            lockState = true;
        } else {
            // A stored start time of 0 means no window is open.
            if (getErrorStartTime() != 0 &&
                    (now - getErrorStartTime()) < errorWindowMillis) {
                if ((now - getErrorStartTime()) < errorWindowMillis) {
                    setErrorCount(getErrorCount() + 1);

                    if (getErrorCount() >= maxErrors) {
                        setThresholdTime(now);
                        lockState = true;
                    }
                }
            } else {
                // Also reached when the window has already run out, so a late failure starts a
                // fresh window.
                setErrorStartTime(now);
                setErrorCount(1);
            }
        }
        return lockState;
    }

    /**
     * Returns 3 when no threshold is stored or at least lockoutMillis have passed since it;
     * returns 4 while still inside that minute.
     */
    public int getLockState() {
        long now = System.currentTimeMillis();
        int lockstate = 3;
        if (getThresholdTime() == 0) {
            lockstate = 3;
        } else {
            if ((now - getThresholdTime()) >= lockoutMillis) {
                lockstate = 3;
            } else if ((now - getThresholdTime()) < lockoutMillis) {
                lockstate = 4;
            } else {
                lockstate = 3;
            }
        }
        return lockstate;
    }

    /**
     * Example: threshold 50000 and now 80000 give 60000 - 30000 = 30000. After the lockout ends
     * the result is negative.
     */
    public long getRemainingLockoutMillis() {
        long now = System.currentTimeMillis();
        return lockoutMillis - (now - getThresholdTime());
    }


}
