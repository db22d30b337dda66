// Stand-in for MoPub's BaseNativeAd: the base type that NativeAd.getBaseNativeAd() returns.
package com.mopub.nativeads;

public abstract class BaseNativeAd {
}
