/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads). play-services-ads is served, but
 * it is an ad service that would fetch its ads from a server that can't be had, so it is
 * replaced here:
 * a plain stand-in, no ads are fetched or shown. Only the members the app calls; written from
 * how the app calls them.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    private MobileAds() {
    }

    /** Nothing to set up here beyond noting the call. */
    public static void initialize(Context context, String appId) {
        Log.i("MobileAds", "Initialized for " + appId);
    }
}
