package com.zenrinor.launcher.hideapps;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenrinor.launcher.LauncherApp;

/**
 * Counts wrong password entries in shared preferences, so the count survives restarts. Five errors
 * within a two-minute window start a one-minute lock.
 */
public class PasswordErrorLimiter {
	/**
	 * Password error frequency limit and controlling
	 */
	private static int errorWindow = 2 * 60 * 1000;// Error window is 2
													// minutes
	private static int maxErrors = 5;// Error occurs 5 times or more in error
										// window will be locked
	private static int lockDuration = 60 * 1000;// Locking time is 1 minute
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private static PasswordErrorLimiter instance;

	public static PasswordErrorLimiter getInstance() {
		if (instance == null) {
			instance = new PasswordErrorLimiter();
		}
		return instance;
	}

	public void setErrorCount(int count) {
		editor.putInt("password_error_num", count).commit();
	}

	public void setErrorStartTime(long startTime) {
		editor.putLong("password_error_start_time", startTime).commit();
	}

	/**
	 * Must run before any getter or setter, because prefs and editor stay null until then.
	 */
	public void init(Context context) {
		prefs = context.getSharedPreferences(LauncherApp.getPreferencesName(),
				Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	// Start time of error window
	public long getErrorStartTime() {
		return prefs.getLong("password_error_start_time", 0);
	}

	public void setThresholdTime(long thresholdTime) {
		editor.putLong("password_error_threshold_time", thresholdTime).commit();
	}

	// Error frequency
	public int getErrorCount() {
		return prefs.getInt("password_error_num", 0);
	}

	// Locking start time
	public long getThresholdTime() {
		return prefs.getLong("password_error_threshold_time", 0);
	}

	/**
	 * 
	 * @return true means locking started, false means doing nothing
	 */
	public boolean recordError() {

		long currentTime = System.currentTimeMillis();
		// While a lock start is stored, each further error moves it to now. The lock then runs one
		// minute from the latest error.
		if (getThresholdTime() != 0) {// Locking time
			int errorCount = getErrorCount();
			errorCount += 1;
			setErrorCount(errorCount);
			setThresholdTime(currentTime);
			return true;
		}
		// Error window is not set or current
		// time exceeds the window length, set to 1
		else if (getErrorStartTime() == 0
				|| currentTime - getErrorStartTime() >= errorWindow) {
			setErrorStartTime(currentTime);
			setErrorCount(1);
		}
		// Error times will be added 1
		else if (currentTime - getErrorStartTime() < errorWindow) {
			int errorCount = getErrorCount();
			errorCount += 1;
			setErrorCount(errorCount);
			// Example: errors at 0, 10, 20, 30 and 40 s in one window start the lock at 40 s.
			if (getErrorCount() >= maxErrors) {
				setThresholdTime(currentTime);
				return true;
			}
		}
		return false;
	}

	/**
	 * 
	 * @return 101 means the lock is still active, 100 means normal condition
	 */
	public int getLockStatus() {
		// 100 is normal and 101 is locked. Callers compare against these literal values.
		int status = 100;
		long currentTime = System.currentTimeMillis();
		if (getThresholdTime() == 0) {
			status = 100;
		} else {
			// The lock ends one minute after the stored start, even though the start stays stored.
			if (currentTime - getThresholdTime() >= lockDuration) {
				status = 100;
			} else if (currentTime - getThresholdTime() < lockDuration) {
				status = 101;
			}
		}
		return status;
	}

	public long getRemainingLockTime() {
		long currentTime = System.currentTimeMillis();
		// Example: lock started at 10000 ms and now is 25000 ms, so 45000 ms remain.
		return lockDuration - (currentTime - getThresholdTime());
	}
}
