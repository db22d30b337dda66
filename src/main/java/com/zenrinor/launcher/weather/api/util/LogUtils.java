/*
 * Debug logging helpers that forward to Android's Log.d only when the DEBUG switch is on and the
 * tag is loggable at level 3, which is Log.DEBUG; the message-only form uses WEATHER_TAG.
 */
package com.zenrinor.launcher.weather.api.util;

import android.util.Log;

public class LogUtils {
    /**
     * Public and mutable, so any code can turn all of these helpers off at runtime.
     */
    public static boolean DEBUG = true;
    public static final String WEATHER_TAG = "SwA";

    public static void LOGD(String TAG, String message) {
        if (DEBUG && Log.isLoggable(TAG, 3)) {
            Log.d(TAG, message);
        }
    }

    public static void LOGD(String message) {
        LOGD(WEATHER_TAG, message);
    }

    public static void LOGD(String TAG, String message, Throwable exception) {
        if (DEBUG && Log.isLoggable(TAG, 3)) {
            Log.d(TAG, message, exception);
        }
    }
}
