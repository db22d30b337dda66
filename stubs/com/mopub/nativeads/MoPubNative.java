// Stand-in for MoPub's MoPubNative: makeRequest() answers on the main thread, without network, with a
// StaticNativeAd made from the ad unit id; an empty id (or no renderer) answers onNativeFail.
// The constructor, registerAdRenderer and makeRequest are for the missing theme.ad.MoPubNativeLoader.
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class MoPubNative {

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    private final String adUnitId;
    private final MoPubNativeNetworkListener listener;
    private MoPubAdRenderer<BaseNativeAd> renderer;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    @SuppressWarnings("unchecked")
    public void registerAdRenderer(MoPubAdRenderer<?> renderer) {
        this.renderer = (MoPubAdRenderer<BaseNativeAd>) renderer;
    }

    public void makeRequest() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adUnitId) || renderer == null) {
                    listener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
                } else {
                    listener.onNativeLoad(new NativeAd(renderer, new StaticNativeAd(adUnitId), adUnitId));
                }
            }
        });
    }
}
