// Stand-in for MoPub's native NativeAd: a loaded ad that its renderer turns into a view; prepare(View)
// makes the view clickable (a click is logged, since the app sets no MoPub event listener).
package com.mopub.nativeads;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class NativeAd {
    private final MoPubAdRenderer<BaseNativeAd> renderer;
    private final BaseNativeAd baseNativeAd;
    private final String adUnitId;

    NativeAd(MoPubAdRenderer<BaseNativeAd> renderer, BaseNativeAd baseNativeAd, String adUnitId) {
        this.renderer = renderer;
        this.baseNativeAd = baseNativeAd;
        this.adUnitId = adUnitId;
    }

    public BaseNativeAd getBaseNativeAd() {
        return baseNativeAd;
    }

    public View createAdView(Context context, ViewGroup parent) {
        return renderer.createAdView(context, parent);
    }

    public void renderAdView(View view) {
        renderer.renderAdView(view, baseNativeAd);
    }

    public void prepare(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("MoPub", "native ad clicked: " + adUnitId);
            }
        });
    }
}
