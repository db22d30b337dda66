// Stand-in for the maker's analytics module (com.zenrinor.analyticsutil.AnalyticsTracker, not served):
// the static calls the app makes, each spelled as a caller spells it; every call logs its event
// with android.util.Log under the tag "Analytics".
package com.zenrinor.analyticsutil;

import android.util.Log;

public final class AnalyticsTracker {
    private AnalyticsTracker() {
    }

    private static void event(String category, String action, String label) {
        Log.d("Analytics", "event category=" + category + " action=" + action + " label=" + label);
    }

    private static void screen(String name) {
        Log.d("Analytics", "screen " + name);
    }

    public static void logEvent(String category) {
        event(category, null, null);
    }

    public static void logEvent(String category, String action) {
        event(category, action, null);
    }

    public static void logEvent(String category, String action, String label) {
        event(category, action, label);
    }

    public static void sendAction(String category, String action) {
        event(category, action, null);
    }

    public static void sendCategoryEvent(String category, String action) {
        event(category, action, null);
    }

    public static void sendEvent(String category) {
        event(category, null, null);
    }

    public static void sendEvent(String category, String action) {
        event(category, action, null);
    }

    public static void sendEvent(String category, String action, String label) {
        event(category, action, label);
    }

    public static void sendEventWithoutLabel(String category, String action) {
        event(category, action, null);
    }

    public static void sendLabeledEvent(String category, String action, String label) {
        event(category, action, label);
    }

    public static void sendScreen(String screenName) {
        screen(screenName);
    }

    public static void sendScreenView(String screenName) {
        screen(screenName);
    }

    public static void track(String category, String action) {
        event(category, action, null);
    }

    public static void track(String category, String action, String label) {
        event(category, action, label);
    }

    public static void trackEvent(String category) {
        event(category, null, null);
    }

    public static void trackEvent(String category, String action) {
        event(category, action, null);
    }

    public static void trackEvent(String category, String action, String label) {
        event(category, action, label);
    }

    public static void trackPage(String screenName) {
        screen(screenName);
    }

    public static void trackPageView(String screenName) {
        screen(screenName);
    }

    public static void trackScreen(String screenName) {
        screen(screenName);
    }
}
