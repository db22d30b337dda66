// Stand-in for Facebook Audience Network's NativeAdsManager: loadAds() answers on the main thread with
// the requested number of NativeAds made from the placement id; an empty placement id answers onAdError.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class NativeAdsManager {

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    private final Context context;
    private final String placementId;
    private final int numAdsRequested;
    private final List<NativeAd> ads = new ArrayList<>();
    private int next;
    private boolean loaded;
    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
        this.context = context;
        this.placementId = placementId;
        this.numAdsRequested = numAdsRequested;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ads.clear();
                next = 0;
                loaded = false;
                if (TextUtils.isEmpty(placementId) || numAdsRequested <= 0) {
                    if (listener != null) {
                        listener.onAdError(new AdError("No fill: empty placement id"));
                    }
                    return;
                }
                for (int i = 1; i <= numAdsRequested; i++) {
                    NativeAd ad = new NativeAd(context, placementId, placementId + "-" + i);
                    ad.markLoaded();
                    ads.add(ad);
                }
                loaded = true;
                if (listener != null) {
                    listener.onAdsLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Returns the loaded ads in turn, starting again after the last; null when none is loaded. */
    public NativeAd nextNativeAd() {
        if (ads.isEmpty()) {
            return null;
        }
        NativeAd ad = ads.get(next % ads.size());
        next++;
        return ad;
    }
}
