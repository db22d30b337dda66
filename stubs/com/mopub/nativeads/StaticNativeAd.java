// Stand-in for MoPub's StaticNativeAd: a native ad's fields, made from the ad unit id. The renderer in
// this package reads the fields; the app calls getPrivacyInformationIconClickThroughUrl().
package com.mopub.nativeads;

public class StaticNativeAd extends BaseNativeAd {
    final String title;
    final String text;
    final String callToAction;
    private final String privacyUrl;

    StaticNativeAd(String adUnitId) {
        String server = System.getProperty("launcher.server");
        String base = (server != null && server.length() > 0 ? server + "/ads/" : "http://ads.invalid/") + "mp-" + adUnitId + "/";
        title = "MoPub ad " + adUnitId;
        text = "Description of MoPub ad " + adUnitId;
        callToAction = "Install";
        privacyUrl = base + "privacy";
    }

    public String getPrivacyInformationIconClickThroughUrl() {
        return privacyUrl;
    }
}
