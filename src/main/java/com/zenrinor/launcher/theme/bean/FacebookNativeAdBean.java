package com.zenrinor.launcher.theme.bean;

import com.facebook.ads.NativeAd;

/**
 * A loaded Audience Network native ad with the texts and image URLs the ad views show.
 */
public class FacebookNativeAdBean {
    public String title;
    public String coverImgUrl;
    public String iconForAdUrl;
    public String textForAdBody;
    public String actionBtnText;
    public NativeAd nativeAd;
}
