/*
 * Every ad class reports load, show, click, impression, paid-value, refresh, view and teardown
 * events through these void methods; the tests record each call by name and arguments, e.g.
 * onPaidEvent[1, 2500, USD].
 */
package com.google.unity.ads;

import com.google.android.gms.ads.LoadAdError;

/**
 * Events reported to Unity. The C# side implements this interface and hands it to every ad class.
 */
public interface UnityNativeAdCallback {

    void onNativeAdLoaded();

    void onNativeAdFailedToLoad(LoadAdError error);

    void onAdFailedToShow();

    void onAdClicked();

    void onAdClosed();

    void onAdImpression();

    void onAdOpened();

    void onPaidEvent(int precisionType, long valueMicros, String currencyCode);

    void onRefresh(String adUnitId);

    void onRefreshFailed(LoadAdError error);

    void onViewUpdated();

    void onAdDestroyed();
}
