// Stand-in for Facebook Audience Network's Ad: the common interface of NativeAd and InterstitialAd.
package com.facebook.ads;

public interface Ad {
    void destroy();
}
