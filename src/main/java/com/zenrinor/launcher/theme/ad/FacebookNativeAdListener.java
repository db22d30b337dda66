/*
 * Success callback of loadFacebookNativeAdBean, which receives the filled bean.
 */
package com.zenrinor.launcher.theme.ad;

import com.zenrinor.launcher.theme.bean.FacebookNativeAdBean;

public interface FacebookNativeAdListener {
  void onNativeAdLoaded(FacebookNativeAdBean adBean);
}
