// Stand-in for the maker's analytics module (com.zenrinor.analyticsutil.Analytics, not served): the one
// static call the app makes, logged with android.util.Log under the tag "Analytics".
package com.zenrinor.analyticsutil;

import android.util.Log;

public final class Analytics {
    private Analytics() {
    }

    public static void logEvent(String category, String action) {
        Log.d("Analytics", "event category=" + category + " action=" + action);
    }
}
