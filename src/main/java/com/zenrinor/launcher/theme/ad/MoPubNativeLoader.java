package com.zenrinor.launcher.theme.ad;

import android.content.Context;

import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;

/**
 * One MoPub native request for an ad unit, rendered with the given renderer; the answer goes to
 * the listener.
 */
public class MoPubNativeLoader {
    private final MoPubNative moPubNative;

    public MoPubNativeLoader(Context context, String adUnitId, MoPubStaticNativeAdRenderer renderer,
            MoPubNative.MoPubNativeNetworkListener listener) {
        moPubNative = new MoPubNative(context, adUnitId, listener);
        moPubNative.registerAdRenderer(renderer);
    }

    public void requestAds() {
        moPubNative.makeRequest();
    }
}
