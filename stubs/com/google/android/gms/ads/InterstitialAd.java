/*
 * Stand-in for Google Mobile Ads' InterstitialAd: never has an ad loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Unlike the SDK, no ad ever loads; isLoaded stays false.
 */
public class InterstitialAd {

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (adListener != null) {
            adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
