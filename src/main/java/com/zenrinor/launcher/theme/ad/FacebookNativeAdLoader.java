package com.zenrinor.launcher.theme.ad;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

/**
 * Loads one Audience Network native ad at a time (the store portal's splash ad) and tells its
 * listener when it loads, fails or is clicked; releaseAd destroys the ad held.
 */
public class FacebookNativeAdLoader {
    public interface NativeAdListener {
        void onAdLoaded(NativeAd ad);

        void onAdError();

        void onAdClicked(NativeAd ad);
    }

    private static FacebookNativeAdLoader instance;
    private Context context;
    private NativeAd nativeAd;

    public static synchronized FacebookNativeAdLoader getInstance() {
        if (instance == null) {
            instance = new FacebookNativeAdLoader();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void loadAd(String placementId, final NativeAdListener listener) {
        releaseAd();
        final NativeAd ad = new NativeAd(context, placementId);
        nativeAd = ad;
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad loaded) {
                listener.onAdLoaded(ad);
            }

            @Override
            public void onError(Ad failed, AdError error) {
                listener.onAdError();
            }

            @Override
            public void onAdClicked(Ad clicked) {
                listener.onAdClicked(ad);
            }

            @Override
            public void onLoggingImpression(Ad shown) {
            }
        });
        ad.loadAd();
    }

    public void releaseAd() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }
}
