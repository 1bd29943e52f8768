package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads listener. Nothing loads here, so it is never called.
 */
public class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
