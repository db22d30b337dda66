/*
 * Holds the parts of a native ad for display: its images, its texts and the ad object itself.
 */
package com.zenrinor.launcher.swidget.speedup.beans;

import android.graphics.Bitmap;

import com.facebook.ads.NativeAd;

public class FaceBookAds {
    public Bitmap coverImage;
    public Bitmap adIcon;
    public String btnActionText;
    public String subTitle;
    public String title;
    public NativeAd nativeAd;
    public String desc;

    /**
     * The copy is shallow, so the new object shares the same Bitmap and NativeAd references as the
     * original.
     */
    public FaceBookAds copy() {
        FaceBookAds copy = new FaceBookAds();
        copy.coverImage = this.coverImage;
        copy.adIcon = this.adIcon;
        copy.btnActionText = this.btnActionText;
        copy.subTitle = this.subTitle;
        copy.title = this.title;
        copy.nativeAd = this.nativeAd;
        copy.desc = this.desc;
        return copy;
    }
}
