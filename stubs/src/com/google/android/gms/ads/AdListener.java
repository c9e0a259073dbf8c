/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry serves here:
 * the ad event listener. Only the member the app overrides.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    /** Called when the user has closed a shown ad. */
    public void onAdClosed() {
    }
}
