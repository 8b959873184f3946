// Stand-in for the Google Mobile Ads SDK: the ad server is not rebuilt (see README).
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.OnPaidEventListener;

import java.util.List;

/**
 * A native ad made of its assets; any of them may be null. Clicks and the impression are reported
 * to the listener of the loader that handed the ad out, until the ad is destroyed.
 */
public class NativeAd {
    private final String headline;
    private final String body;
    private final String callToAction;
    private final Double starRating;
    private final String price;
    private final String store;
    private final Image icon;
    private final List<Image> images;
    private final MediaContent mediaContent;
    private final AdValue paidValue;
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;
    private boolean impressionRecorded;

    /**
     * Public here, with every asset fixed at once, whereas the SDK's NativeAd is abstract and
     * comes only from an AdLoader.
     */
    public NativeAd(String headline, String body, String callToAction, Double starRating, String price, String store,
                    Image icon, List<Image> images, MediaContent mediaContent, AdValue paidValue) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.starRating = starRating;
        this.price = price;
        this.store = store;
        this.icon = icon;
        this.images = images;
        this.mediaContent = mediaContent;
        this.paidValue = paidValue;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public Double getStarRating() {
        return starRating;
    }

    public String getPrice() {
        return price;
    }

    public String getStore() {
        return store;
    }

    public Image getIcon() {
        return icon;
    }

    public List<Image> getImages() {
        return images;
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    /**
     * Set by the loader that hands the ad out.
     */
    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void destroy() {
        adListener = null;
        onPaidEventListener = null;
    }

    void performClick() {
        if (adListener != null) {
            adListener.onAdClicked();
            adListener.onAdOpened();
        }
    }

    /**
     * Only the first call counts: an ad makes one impression, with its paid value.
     */
    void recordImpression() {
        if (impressionRecorded || adListener == null) return;
        impressionRecorded = true;
        adListener.onAdImpression();
        if (onPaidEventListener != null && paidValue != null) {
            onPaidEventListener.onPaidEvent(paidValue);
        }
    }

    public static class Image {
        private final Drawable drawable;
        private final Uri uri;

        public Image(Drawable drawable, Uri uri) {
            this.drawable = drawable;
            this.uri = uri;
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public Uri getUri() {
            return uri;
        }
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
