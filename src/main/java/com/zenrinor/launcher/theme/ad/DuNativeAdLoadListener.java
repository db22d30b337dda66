/*
 * Receives the DU ad from loadDuNativeAd, and only when the load succeeds.
 */
package com.zenrinor.launcher.theme.ad;

import com.duapps.ad.DuNativeAd;

public interface DuNativeAdLoadListener {
  void onDuNativeAdLoaded(DuNativeAd ad);
}
