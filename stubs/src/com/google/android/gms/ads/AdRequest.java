/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads). play-services-ads is served, but
 * it is an ad service that would fetch its ads from a server that can't be had, so it is
 * replaced here:
 * an ad request, which carries nothing in this plain stand-in. Only the members the app calls.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
