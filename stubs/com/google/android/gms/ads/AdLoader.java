// Stand-in for the Google Mobile Ads SDK: the ad server is not rebuilt (see README).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

/**
 * Loads native ads for one ad unit id. In place of the ad server, ads are queued per ad unit id
 * with {@link #serve}; each load takes the next one, or fails with "No fill." when none is left.
 * Answers arrive later on the main thread.
 */
public class AdLoader {
    private static final Map<String, Queue<NativeAd>> served = new HashMap<>();

    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeAdListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        this.adUnitId = builder.adUnitId;
        this.nativeAdListener = builder.nativeAdListener;
        this.adListener = builder.adListener;
    }

    /**
     * Queues ads that the following loads for this ad unit id get, in order.
     */
    public static synchronized void serve(String adUnitId, NativeAd... ads) {
        served.computeIfAbsent(adUnitId, id -> new ArrayDeque<>()).addAll(Arrays.asList(ads));
    }

    private static synchronized NativeAd next(String adUnitId) {
        Queue<NativeAd> ads = served.get(adUnitId);
        return ads == null ? null : ads.poll();
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(() -> {
            NativeAd ad = next(adUnitId);
            if (ad == null) {
                adListener.onAdFailedToLoad(new LoadAdError(3, "No fill."));
                return;
            }
            ad.setAdListener(adListener);
            adListener.onAdLoaded();
            nativeAdListener.onNativeAdLoaded(ad);
        });
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeAdListener;
        private AdListener adListener;

        /**
         * The context is ignored here, while the SDK's builder uses it to load ads.
         */
        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        /**
         * The options are dropped here, so settings such as the AdChoices placement never reach
         * the ads.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
