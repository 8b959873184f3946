/*
 * Loads one native ad from the Google Mobile Ads SDK and shows it as a full-screen overlay on the
 * activity's content view, with a blurred copy of the ad's first image behind it and a close
 * button that a countdown can hold disabled. loadAd stores the loaded NativeAd in a field that
 * show, chooseLayout, populateAdView, dismiss and destroy all read, so show has to come after a
 * successful load or it reports onAdFailedToShow. show builds the views on the UI thread: it picks
 * a layout, fills it, starts the countdown and attaches the overlay. dismiss (through hide or the
 * close button) or destroy then release the ad and remove the overlay, and every event goes to the
 * UnityNativeAdCallback when one is set.
 */
package com.google.unity.ads;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.RoundedCorner;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.text.DecimalFormat;

import jp.wasabeef.blurry.Blurry;

public class NativeFullScreenAd extends BaseNativeAd implements INativeFullscreen {
    /**
     * Only loadAd assigns this field, so getAdUnitId returns the initial value until the first
     * load, even though both constructors receive an ad unit id.
     */
    private String adUnitId = "";
    /**
     * Full-screen overlay that show creates and attaches to android.R.id.content. destroy nulls
     * it, while dismiss only detaches it, so isVisible also checks showing.
     */
    private FrameLayout container;
    /**
     * Set true only after the overlay is attached, and false in dismiss. loadAd reads it so that a
     * newly loaded ad never destroys the ad on screen.
     */
    private boolean showing = false;
    private NativeAd nativeAd;
    /**
     * When this is landscape_1, landscape_2 or landscape_3, chooseLayout uses a fixed landscape
     * layout. Any other value lets orientation and media aspect ratio decide.
     */
    private String layoutName = "";

    /**
     * These constants repeat the NativeAdOptions AdChoices positions, so callers can refer to them
     * through this class.
     */
    public final static int ADCHOICES_TOP_LEFT = NativeAdOptions.ADCHOICES_TOP_LEFT;
    public final static int ADCHOICES_TOP_RIGHT = NativeAdOptions.ADCHOICES_TOP_RIGHT;
    public final static int ADCHOICES_BOTTOM_RIGHT = NativeAdOptions.ADCHOICES_BOTTOM_RIGHT;
    public final static int ADCHOICES_BOTTOM_LEFT = NativeAdOptions.ADCHOICES_BOTTOM_LEFT;
    /**
     * Passed to NativeAdOptions in loadAd, so it only affects ads requested after construction.
     */
    private final int adChoicesPlacement;

    /**
     * Both views are looked up in the inflated ad view during show. startCountdown does nothing
     * while either is still null.
     */
    View closeButtonContainer;
    TextView countdownText;
    private final int countdownSeconds;
    /**
     * Volatile because the countdown thread decrements it while startCountdown may reset it from
     * another thread. The UI runnables read it when they run, not when they are posted.
     */
    private volatile int countdownRemaining;
    private final boolean skipCountdown;
    /**
     * Stops a second countdown thread from starting. A call made while one is running only resets
     * the remaining time.
     */
    private volatile boolean countdownRunning;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());


    /**
     * Defaults: AdChoices at the top left, a 5-second countdown before the close button works, and
     * the layoutName initial value, so the layout is chosen automatically.
     */
    public NativeFullScreenAd(Activity activity, UnityNativeAdCallback callback, String adUnitId) {
        super(activity, callback, adUnitId);
        this.adChoicesPlacement = ADCHOICES_TOP_LEFT;
        this.countdownSeconds = 5;
        this.skipCountdown = false;
    }

    /**
     * Any unrecognised string maps to the top-left position. A null string throws
     * NullPointerException from the string switch.
     */
    private int parsePlacement(String placement) {
        return switch (placement) {
            case "top_right" -> ADCHOICES_TOP_RIGHT;
            case "top_left" -> ADCHOICES_TOP_LEFT;
            case "bottom_right" -> ADCHOICES_BOTTOM_RIGHT;
            case "bottom_left" -> ADCHOICES_BOTTOM_LEFT;
            default -> ADCHOICES_TOP_LEFT;
        };
    }


    /**
     * skipCountdown true hides the close button instead of running the countdown. placement goes
     * through parsePlacement, and layoutName is read later by chooseLayout.
     */
    public NativeFullScreenAd(Activity activity, UnityNativeAdCallback callback, String adUnitId, boolean skipCountdown, String placement,
                                 int countdownSeconds, String layoutName) {
        super(activity, callback, adUnitId);
        this.adChoicesPlacement = parsePlacement(placement);
        this.countdownSeconds = countdownSeconds;
        this.skipCountdown = skipCountdown;
        this.layoutName = layoutName;
    }

    /**
     * Each asset view is registered with the NativeAdView so the SDK can track clicks on it. A
     * null body or call to action hides its view instead of registering it. The icon, rating and
     * store views are optional per layout and are null-checked. Rating and store are only given
     * text, never registered. A rating of 4.5 is shown as "4.50".
     */
    private void populateAdView(NativeAd nativeAd, NativeAdView adView, int layout) {
        TextView headlineView = adView.findViewById(R.id.ad_headline);
        headlineView.setText(nativeAd.getHeadline());
        adView.setHeadlineView(headlineView);

        TextView bodyView = adView.findViewById(R.id.ad_body);
        if (nativeAd.getBody() != null) {
            bodyView.setText(nativeAd.getBody());
            adView.setBodyView(bodyView);
        } else {
            bodyView.setVisibility(View.GONE);
        }

        TextView callToActionView = adView.findViewById(R.id.ad_call_to_action);
        if (nativeAd.getCallToAction() != null) {
            callToActionView.setText(nativeAd.getCallToAction());
            adView.setCallToActionView(callToActionView);
        } else {
            callToActionView.setVisibility(View.GONE);
        }

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        // FIT_CENTER makes the whole media image fit inside the media-full landscape layout.
        if (layout == R.layout.fullscreen_native_ad_layout_landscape_media_full) mediaView.setImageScaleType(ImageView.ScaleType.FIT_CENTER);
        adView.setMediaView(mediaView);

        ImageView appIconView = adView.findViewById(R.id.ad_app_icon);
        if (appIconView != null) {
            if (nativeAd.getIcon() != null) {
                appIconView.setVisibility(View.VISIBLE);
                appIconView.setImageDrawable(nativeAd.getIcon().getDrawable());
                adView.setIconView(appIconView);
            } else {
                appIconView.setVisibility(View.GONE);
            }
        }

        TextView ratingView = adView.findViewById(R.id.ad_rating_text);
        if (ratingView != null && nativeAd.getStarRating() != null) {
            ratingView.setText(new DecimalFormat("0.00").format(nativeAd.getStarRating()));
        }

        TextView storeView = adView.findViewById(R.id.ad_store);
        if (storeView != null && nativeAd.getStore() != null) {
            storeView.setText(nativeAd.getStore());
        }

        // If the ad has no images, get(0) throws and the outer catch only logs it. Otherwise Glide
        // loads the bitmap asynchronously, and Blurry draws a copy blurred with radius 10 at
        // sampling 4 into the background view.
        try {
            ImageView adBackground = adView.findViewById(R.id.background);
            Glide.with(activity).asBitmap().load(nativeAd.getImages().get(0).getUri()).into(new SimpleTarget<>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    try {
                        Blurry.with(activity).radius(10).sampling(4).from(resource).into(adBackground);
                    } catch (Exception e) {
                        Log.e("NativeFullScreen-Unity", "failed to set background " + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            Log.e("NativeFullScreen-Unity", "Setup background plugin error " + e.getMessage());
        }

        // Called after all asset views are registered, so the SDK binds the ad to the completed
        // view.
        adView.setNativeAd(nativeAd);
    }

    /**
     * The cast truncates: 36 dp at density 2.625 gives 94.5, which becomes 94 px.
     */
    private int dpToPx(int dp) {
        float density = activity.getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    @Override
    protected Boolean isBlurEnabled() {
        return true;
    }

    /**
     * Needs API 31 for RoundedCorner, and needs the overlay already attached, because the root
     * window insets can be null before that. It applies only to the portrait default layout,
     * padding the ad's top by the display's top-left corner radius.
     */
    private void applyRoundedCornerPadding(NativeAdView nativeAdView, int layout) {
        if (Build.VERSION.SDK_INT >= 31) {
            WindowInsets insets = container.getRootWindowInsets();
            if (insets == null) {
                return;
            }

            if (layout == R.layout.fullscreen_native_ad_layout) {
                RoundedCorner topLeft = insets.getRoundedCorner(RoundedCorner.POSITION_TOP_LEFT);
                if (topLeft == null) {
                    return;
                }
                nativeAdView.setPadding(0, topLeft.getRadius(), 0, 0);
            }
        }

    }

    /**
     * The ad is destroyed and the overlay removed inside one try, so a failure is only logged.
     * showing is still reset and onAdClosed still fires. A second call finds nativeAd null, the
     * catch logs the error, and onAdClosed fires again. container stays referenced after removal.
     */
    private void dismiss() {
        try {
            nativeAd.destroy();
            nativeAd = null;

            ViewGroup parent = activity.findViewById(android.R.id.content);
            parent.removeView(container);
        } catch (Exception e) {
            Log.e("NativeFullScreen-Unity", "Error when destroy ad " + e.getMessage());
        }
        this.showing = false;
        if (callback != null) callback.onAdClosed();
    }

    /**
     * An explicit layoutName wins. Otherwise portrait gets the portrait layout, and landscape
     * picks by media aspect ratio. A 9:16 video (0.5625) is below 0.8 and gets media_portrait. A
     * 16:9 image (1.78) gets media_square, which is also the fallback when there is no ad or no
     * media content.
     */
    private int chooseLayout() {
        switch (layoutName) {
            case "landscape_1":
                return R.layout.fullscreen_native_ad_layout_landscape_media_full;
            case "landscape_2":
                return R.layout.fullscreen_native_ad_layout_landscape_media_portrait;
            case "landscape_3":
                return R.layout.fullscreen_native_ad_layout_landscape_media_square;
        }

        // default.
        var orientation = activity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return R.layout.fullscreen_native_ad_layout;
        }

        if (nativeAd == null) {
            return R.layout.fullscreen_native_ad_layout_landscape_media_square;
        }

        var mediaContent = nativeAd.getMediaContent();
        if (mediaContent == null) {
            return R.layout.fullscreen_native_ad_layout_landscape_media_square;
        }

        // The video branch only adds logging; it uses the same 0.8 threshold as the image path
        // below.
        if (mediaContent.hasVideoContent()) {
            Log.d("NativeFullScreen-Unity", "Has return video content, aspect ratio: " + mediaContent.getAspectRatio() + ", dur: "
                    + mediaContent.getDuration());
            if (mediaContent.getAspectRatio() < 0.8) {
                return R.layout.fullscreen_native_ad_layout_landscape_media_portrait;
            }
            return R.layout.fullscreen_native_ad_layout_landscape_media_square;
        }

        if (mediaContent.getAspectRatio() < 0.8) {
            return R.layout.fullscreen_native_ad_layout_landscape_media_portrait;
        }
        return R.layout.fullscreen_native_ad_layout_landscape_media_square;
    }

    /**
     * Any orientation other than portrait counts as landscape here, so show puts its side margins
     * on the left and right.
     */
    private boolean isPortrait() {
        var orientation = activity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return true;
        }
        return false;
    }

    /**
     * Unlike dismiss, this neither resets showing nor calls onAdClosed. The ad is released on the
     * calling thread, and the overlay is removed later on the UI thread, which reads container
     * when it runs.
     */
    @Override
    public void destroy() {
        if (nativeAd != null) {
            try {
                nativeAd.destroy();
                nativeAd = null;
            } catch (Exception e) {
                Log.e("NativeFullScreen-Unity", "Error when destroy fullscreen ad " + e.getMessage());
            }
            Log.d("NativeFullScreen-Unity", "NativeAd destroyed.");
        }
        if (container != null) {
            activity.runOnUiThread(() -> {
                ViewGroup parent = activity.findViewById(android.R.id.content);
                parent.removeView(container);
                container = null;
            });
        }
    }

    @Override
    public String getAdUnitId() {
        return this.adUnitId;
    }

    @Override
    public void hide() {
        this.dismiss();
    }

    /**
     * Still true while the ad is on screen, until dismiss or destroy clears nativeAd.
     */
    public boolean isAdAvailable() {
        return this.nativeAd != null;
    }

    public boolean isShow() {
        return showing;
    }

    @Override
    public boolean isVisible() {
        return this.container != null && this.showing;
    }

    /**
     * Each loaded ad replaces the stored one. The previous ad is destroyed only when it is not on
     * screen, so a displayed ad stays alive until it is dismissed. The paid-event listener
     * forwards precision type, value in micros and currency code.
     */
    public void loadAd(String adUnitId, AdRequest adRequest) {
        this.adUnitId = adUnitId;
        var builder = new AdLoader.Builder(activity, adUnitId)
                .forNativeAd(nativeAd -> {
                    if (this.nativeAd != null && !showing) this.nativeAd.destroy();
                    this.nativeAd = nativeAd;

                    if (callback != null) callback.onNativeAdLoaded();
                    nativeAd.setOnPaidEventListener(adValue -> {
                        if (callback != null) {
                            callback.onPaidEvent(adValue.getPrecisionType(), adValue.getValueMicros(), adValue.getCurrencyCode());
                        }
                        Log.d("NativeFullScreen-Unity", "Paid event triggered: " + adValue.getValueMicros() + " micros in " + adValue.getCurrencyCode());
                    });
                });

        // Click, load-failure and impression events go to the callback. AdChoices placement comes
        // from the constructor, and custom mute-this-ad is not requested.
        var adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                if (callback != null) callback.onAdClicked();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d("NativeFullScreen-Unity", "Ad failed to load: " + loadAdError.getMessage());
                if (callback != null) callback.onNativeAdFailedToLoad(loadAdError);
            }

            @Override
            public void onAdImpression() {
                if (callback != null) callback.onAdImpression();
            }
        }).withNativeAdOptions(new NativeAdOptions.Builder()
                .setRequestCustomMuteThisAd(false)
                .setAdChoicesPlacement(adChoicesPlacement)
                .build()
        ).build();

        adLoader.loadAd(adRequest);
    }

    @Override
    public void show() {
        // nativeAd is checked twice: here to fail fast on the caller's thread, and again inside
        // the UI runnable, since destroy or dismiss may clear it before the runnable runs.
        if (nativeAd == null) {
            if (callback != null) callback.onAdFailedToShow();
            Log.e("NativeFullScreen-Unity", "NativeAd is null. Make sure to load the ad before showing it.");
            return;
        }
        activity.runOnUiThread(() -> {
            if (nativeAd == null) {
                if (callback != null) callback.onAdFailedToShow();
                return;
            }

            try {
                // Each call builds and attaches a new overlay with a black background behind the
                // ad.
                container = new FrameLayout(activity);
                var mainLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                container.setLayoutParams(mainLP);

                container.setBackgroundColor(Color.BLACK);

                // native ad
                var layout = chooseLayout();
                var adView = (NativeAdView) this.activity.getLayoutInflater().inflate(layout, null);

                // wrap the ad view so it also has small margins
                var adViewContainer = new FrameLayout(this.activity);
                // A 36 dp margin goes at the top and bottom in portrait, or left and right in
                // landscape, so black bars frame the ad.
                boolean isPortrait = isPortrait();
                int margin = dpToPx(36);
                var adViewLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                if (isPortrait) {
                    adViewLP.topMargin = margin;
                    adViewLP.bottomMargin = margin;
                } else {
                    adViewLP.leftMargin = margin;
                    adViewLP.rightMargin = margin;
                }
                adViewContainer.setLayoutParams(adViewLP);

                adViewContainer.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                populateAdView(nativeAd, adView, layout);

                countdownText = adView.findViewById(R.id.countdown_text);
                closeButtonContainer = adView.findViewById(R.id.close_button_container);
                // INVISIBLE keeps the close button's layout space while hiding it.
                if (!skipCountdown) {
                    startCountdown();
                } else {
                    closeButtonContainer.setVisibility(View.INVISIBLE);
                }

                closeButtonContainer.setOnClickListener(v -> this.dismiss());

                container.addView(adViewContainer);
                ViewGroup rootView = activity.findViewById(android.R.id.content);
                rootView.addView(container);

                // A raised Z draws the overlay above other children of the content view.
                container.setZ(200f);

                // Runs after addView, because the window insets it reads are only available once
                // the overlay is attached.
                applyRoundedCornerPadding(adView, layout);

                this.showing = true;
                if (callback != null) callback.onAdOpened();
            } catch (Exception e) {
                Log.e("NativeFullScreen-Unity", "Failed to show ad: " + e.getMessage());
                if (callback != null) callback.onAdFailedToShow();
            }
        });
    }

    /**
     * The delay is capped at 3000 ms, so 5000 becomes 3000 and 1200 stays 1200. The wait runs on a
     * new thread and show then posts to the UI thread. An interrupt ends the wait early and still
     * shows the ad.
     */
    public void showDelay(long timeMillisecond) {
        if (timeMillisecond > 3000) {
            timeMillisecond = 3000;
        }

        long finalTimeMillisecond = timeMillisecond;
        new Thread(() -> {
            try {
                Thread.sleep(finalTimeMillisecond);
                this.show();
            } catch (InterruptedException ignored) {
                this.show();
            }
        }).start();
    }

    /**
     * The close button starts disabled at half opacity. A background thread posts the remaining
     * count, sleeps one second and decrements, so 5 shows 5, 4, 3, 2, 1 and then "X" with the
     * button enabled after about five seconds. A count of zero or less skips the loop and enables
     * the button at once.
     */
    @Override
    public void startCountdown() {
        if (this.closeButtonContainer == null || countdownText == null) {
            return;
        }
        if (countdownRunning) {
            countdownRemaining = countdownSeconds;
            return;
        }
        activity.runOnUiThread(() -> {
            closeButtonContainer.setVisibility(View.VISIBLE);
            closeButtonContainer.setEnabled(false);
            closeButtonContainer.setAlpha(0.5f);
        });
        this.countdownRemaining = countdownSeconds;
        var th = new Thread(() -> {
            try {
                while (countdownRemaining > 0) {
                    activity.runOnUiThread(() -> countdownText.setText(String.valueOf(countdownRemaining)));
                    Thread.sleep(1000);
                    countdownRemaining--;
                }
                activity.runOnUiThread(() -> {
                    countdownText.setText("X");
                    closeButtonContainer.setEnabled(true);
                    closeButtonContainer.setAlpha(1f);
                });
                countdownRunning = false;
            } catch (InterruptedException e) {
                countdownRunning = false;
                Log.e("NativeFullActivity", "Countdown interrupted", e);
            }
        });
        // Set before start, so the thread's final write of false can never be overwritten by this
        // assignment.
        this.countdownRunning = true;
        th.start();
    }
}
