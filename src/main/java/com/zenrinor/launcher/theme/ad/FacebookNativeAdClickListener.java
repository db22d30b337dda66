/*
 * Adds click and load-error callbacks, which loadFacebookNativeAdBean delivers only to listeners
 * that implement this type.
 */
package com.zenrinor.launcher.theme.ad;

import com.facebook.ads.Ad;

public interface FacebookNativeAdClickListener extends FacebookNativeAdListener {
  void onNativeAdClick(Ad ad);

  void onNativeAdLoadError();
}
