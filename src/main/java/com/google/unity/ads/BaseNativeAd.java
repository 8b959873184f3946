/*
 * Shared base for native ad formats: it keeps the activity, the Unity callback and the ad unit id,
 * and fills an inflated NativeAdView from a loaded NativeAd. Subclasses inflate a layout and call
 * populateAdView, which binds headline, body, media, call-to-action, rating, price and icon by
 * fixed view ids, then the background, and attaches the ad to the view last. Each bind step skips
 * ids the layout lacks, so one method serves layouts that carry only some of them.
 */
package com.google.unity.ads;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import jp.wasabeef.blurry.Blurry;

public abstract class BaseNativeAd {
    protected final Activity activity;
    /**
     * Read once at construction and final, so a later rotation is not seen here.
     */
    protected final int orientation;
    protected final UnityNativeAdCallback callback;
    protected String adUnitId = "";
    protected FrameLayout container;
    protected NativeAd nativeAd;

    public BaseNativeAd(Activity activity, UnityNativeAdCallback callback, String adUnitId) {
        this.activity = activity;
        this.callback = callback;
        this.adUnitId = adUnitId;
        this.orientation = activity.getResources().getConfiguration().orientation;
    }

    public abstract void show();

    public abstract void destroy();

    public abstract void hide();

    public abstract boolean isVisible();

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * With no body text the view is hidden and not registered as the body asset; bindBackground
     * may later register another view in that role.
     */
    private void bindBody(NativeAd ad, NativeAdView view) {
        TextView bodyView = view.findViewById(R.id.ad_body);
        if (bodyView == null) return;

        if (ad.getBody() == null) {
            bodyView.setVisibility(View.GONE);
        } else {
            bodyView.setText(ad.getBody());
            view.setBodyView(bodyView);
        }
    }

    private void bindCallToAction(NativeAd ad, NativeAdView view) {
        Button callToActionView = view.findViewById(R.id.ad_call_to_action);
        if (callToActionView == null) return;

        if (ad.getCallToAction() != null) {
            callToActionView.setText(ad.getCallToAction());
            view.setCallToActionView(callToActionView);
            callToActionView.setVisibility(View.VISIBLE);
        } else {
            callToActionView.setVisibility(View.GONE);
        }
    }

    private void bindHeadline(NativeAd ad, NativeAdView view) {
        TextView headlineView = view.findViewById(R.id.ad_headline);
        if (headlineView != null) {
            headlineView.setText(ad.getHeadline());
            view.setHeadlineView(headlineView);
        }
    }

    /**
     * The rating bar only displays the value; it is never registered with the ad view as an asset,
     * and it is hidden when the ad has no star rating.
     */
    private void bindRating(NativeAd ad, NativeAdView view) {
        RatingBar ratingBar = view.findViewById(R.id.rating);
        if (ratingBar == null) return;

        if (ad.getStarRating() != null) {
            ratingBar.setRating(ad.getStarRating().floatValue());
        } else {
            ratingBar.setVisibility(View.GONE);
        }
    }

    /**
     * Returned boxed; bindBackground unboxes it in an if, so an implementation must not return
     * null.
     */
    protected abstract Boolean isBlurEnabled();

    /**
     * A click_area view, when present, is registered as the body asset, replacing any body text
     * view registered by bindBody; without one, the background image takes that role. The real
     * body text is set non-clickable. Nothing further happens when the layout has no background
     * view.
     */
    protected void bindBackground(NativeAd nativeAd, NativeAdView adView) {
        ImageView backgroundView = adView.findViewById(R.id.background);
        View clickArea = adView.findViewById(R.id.click_area);

        if (clickArea != null) {
            clickArea.setClickable(true);
            adView.setBodyView(clickArea);
        }

        if (backgroundView == null) return;
        if (clickArea == null) {
            adView.setBodyView(backgroundView);
        }
        TextView message = adView.findViewById(R.id.ad_body);
        if (message != null) {
            message.setClickable(false);
        }

        // When blur is on, the first main image is fetched as a bitmap with Glide, and once it
        // arrives Blurry draws it into the background at radius 10 with sampling 4; an ad with no
        // images fails at get(0), which the outer catch only logs.
        if (isBlurEnabled()) {
            try {
                Glide.with(activity)
                        .asBitmap()
                        .load(nativeAd.getImages().get(0).getUri())
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                try {
                                    Blurry.with(activity)
                                            .radius(10)
                                            .sampling(4)
                                            .from(resource)
                                            .into(backgroundView);
                                } catch (Exception e) {
                                    Log.e("Unity-NativeAd", "Set background callback error " + e.getMessage());
                                }
                            }
                        });
            } catch (Exception e) {
                Log.e("Unity-NativeAd", "Setup background plugin error " + e.getMessage());
            }
        }
    }

    /**
     * Order of preference: the drawable the SDK already holds, then a Glide load from the URI; a
     * null image, or one with neither, hides the icon view.
     */
    protected void loadIcon(ImageView icon, NativeAd.Image imageIcon) {
        if (imageIcon == null) {
            icon.setVisibility(View.GONE);
        } else if (imageIcon.getDrawable() != null) {
            Log.d("Unity-NativeAd", "icon has drawable");
            icon.setImageDrawable(imageIcon.getDrawable());
        } else if (imageIcon.getUri() != null) {
            Log.d("Unity-NativeAd", "use icon image " + imageIcon.getUri());
            Glide.with(activity).load(imageIcon.getUri()).into(icon);
        } else {
            icon.setVisibility(View.GONE);
        }
    }

    /**
     * bindBackground must run after bindBody so that its body-asset choice wins, and setNativeAd
     * comes last, after every asset view is registered.
     */
    protected void populateAdView(NativeAd nativeAd, NativeAdView adView) {
        bindHeadline(nativeAd, adView);
        bindBody(nativeAd, adView);
        adView.setMediaView(adView.findViewById(R.id.ad_media));
        bindCallToAction(nativeAd, adView);
        bindRating(nativeAd, adView);
        if (nativeAd.getPrice() != null) {
            TextView priceView = adView.findViewById(R.id.price);
            if (priceView != null) {
                priceView.setText(nativeAd.getPrice());
            }
        }
        ImageView icon = adView.findViewById(R.id.ad_app_icon);
        if (icon != null) {
            loadIcon(icon, nativeAd.getIcon());
            adView.setIconView(icon);
            Log.d("Unity-NativeAd", "Bind icon" + icon.getWidth() + "x" + icon.getHeight());
        }

        bindBackground(nativeAd, adView);

        adView.setNativeAd(nativeAd);
    }
}
