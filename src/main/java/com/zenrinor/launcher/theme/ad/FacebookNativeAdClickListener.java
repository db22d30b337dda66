package com.zenrinor.launcher.theme.ad;

import com.facebook.ads.a_2;

/**
 * Implement this to also get clicks and load errors. AdUtil detects it with instanceof.
 */
public interface FacebookNativeAdClickListener extends FacebookNativeAdListener {
  void onNativeAdClick(a_2 ad);

  void onNativeAdLoadError();
}
