// Stand-in for Facebook Audience Network's AdSettings: test-device registration. The package-private
// imageBaseUrl() is the stand-in's own: ad image URLs point at the "launcher.server" system property
// (+ "/ads") when it is set, otherwise at http://ads.invalid.
package com.facebook.ads;

import android.util.Log;

public class AdSettings {
    public static void addTestDevice(String deviceIdHash) {
        Log.d("AdSettings", "addTestDevice " + deviceIdHash);
    }

    static String imageBaseUrl() {
        String server = System.getProperty("launcher.server");
        return server != null && server.length() > 0 ? server + "/ads/" : "http://ads.invalid/";
    }
}
