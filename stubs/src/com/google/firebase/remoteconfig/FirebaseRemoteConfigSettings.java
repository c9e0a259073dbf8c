/*
 * Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig), which no registry
 * serves here: the config settings, of which the app reads only the developer mode (off).
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    FirebaseRemoteConfigSettings() {
    }

    /** Developer mode is off: fetches may be served from the cache. */
    public boolean isDeveloperModeEnabled() {
        return false;
    }
}
