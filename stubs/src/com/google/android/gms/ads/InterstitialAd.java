/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads). play-services-ads is served, but
 * it is an ad service that would fetch its ads from a server that can't be had, so it is
 * replaced here:
 * a full-screen ad. Nothing is fetched or drawn: loading succeeds at once, and showing logs
 * "Interstitial shown" (tag "InterstitialAd") and then closes as a user closing the ad would.
 * Only the members the app calls; written from how the app calls them.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Loads an ad: here it is ready at once. */
    public void loadAd(AdRequest request) {
        // Never calls onAdLoaded and never checks the ad unit ID, unlike the real loadAd, which
        // loads asynchronously and throws IllegalStateException when no ID is set.
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the loaded ad, which is used up, then reports it closed to the listener. */
    public void show() {
        if (!loaded) {
            return;
        }
        Log.i("InterstitialAd", "Interstitial shown");
        loaded = false;
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}
