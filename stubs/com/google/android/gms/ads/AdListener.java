package com.google.android.gms.ads;

/** Stand-in for the ad service's listener; the stand-in never reports an ad loaded. */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
