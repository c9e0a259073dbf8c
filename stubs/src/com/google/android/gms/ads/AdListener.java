/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads). play-services-ads is served, but
 * it is an ad service that would fetch its ads from a server that can't be had, so it is
 * replaced here:
 * the ad event listener. Only the member the app overrides.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    /** Called when the user has closed a shown ad. */
    public void onAdClosed() {
    }
}
