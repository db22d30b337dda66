// Stand-in for Facebook Audience Network's InterstitialAdListener: AdListener plus display/dismiss.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
