// Stand-in for firebase-config's FirebaseRemoteConfigInfo (legacy API, not served): the settings in use.
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigInfo {
    FirebaseRemoteConfigSettings getConfigSettings();
}
