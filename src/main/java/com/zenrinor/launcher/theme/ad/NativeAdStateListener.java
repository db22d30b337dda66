/*
 * Callback pair for loadFbNativeAd: one method for a successful load and one for an error.
 */
package com.zenrinor.launcher.theme.ad;

public interface NativeAdStateListener {

  void onNativeAdLoaded();

  void onNativeAdLoadedError();
}
