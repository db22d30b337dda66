// Stand-in for MoPub's NativeErrorCode: the reason given to onNativeFail.
package com.mopub.nativeads;

public enum NativeErrorCode {
    NETWORK_NO_FILL
}
