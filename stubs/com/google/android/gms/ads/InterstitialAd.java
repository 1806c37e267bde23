// Stand-in for Google Mobile Ads (not served by any registry here): it never serves an ad.
package com.google.android.gms.ads;

import android.content.Context;

/** A full-screen ad that never loads, so show() has nothing to show. */
public class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        AdListener.failLater(adListener);
    }

    /**
     * Always false here, so show() never displays anything.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
