// Stand-in for the Google Mobile Ads SDK: the ad server is not rebuilt (see README).
package com.google.android.gms.ads;

/**
 * Receives the events of an ad loader and of the ads it hands out. Every event does nothing by
 * default.
 */
public abstract class AdListener {

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdImpression() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
