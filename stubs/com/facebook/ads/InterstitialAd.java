// Stand-in for Facebook Audience Network's InterstitialAd: loadAd() answers onAdLoaded on the main
// thread (onError for an empty placement id). No network, no UI.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener adListener;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null) {
                    return;
                }
                if (!TextUtils.isEmpty(placementId)) {
                    adListener.onAdLoaded(InterstitialAd.this);
                } else {
                    adListener.onError(InterstitialAd.this, new AdError("No fill: empty placement id"));
                }
            }
        });
    }

    @Override
    public void destroy() {
        adListener = null;
    }
}
