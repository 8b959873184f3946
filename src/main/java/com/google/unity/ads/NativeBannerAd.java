/*
 * Loads one native ad through AdLoader and shows it as a banner inside a FrameLayout laid over the
 * activity's content view, using either an expanded or a collapsed layout. Callers run loadAd and
 * then show; refreshAd swaps in a new ad while shown, setExpanded re-renders the current ad, and
 * hide or destroy take the container off the screen. A non-null container counts as shown, the
 * loading flag turns away overlapping loads and shows, and every view change runs on the UI
 * thread.
 */
package com.google.unity.ads;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

public class NativeBannerAd extends BaseNativeAd implements INativeBanner {
    private final BannerOption options;
    /**
     * Starts as options.isCollapsible(), so a collapsible banner first renders expanded, in
     * portrait only.
     */
    private boolean expanded;
    /**
     * nativeAd, adUnitId and container here hide the same-named fields of BaseNativeAd, and every
     * method of this class reads and writes these.
     */
    private NativeAd nativeAd;
    private View adView;
    private boolean loading = false;
    /**
     * Empty until the public loadAd sets it; refreshAd does not store its id, so getAdUnitId keeps
     * reporting the id given to the last loadAd.
     */
    private String adUnitId = "";
    private FrameLayout container;

    public NativeBannerAd(Activity activity, UnityNativeAdCallback callback, String adUnitId, BannerOption options) {
        super(activity, callback, adUnitId);
        this.options = options;
        this.expanded = options.isCollapsible();
    }

    /**
     * The expanded layout is used only when expanded and portrait; otherwise options.getLayout()
     * picks a collapsed layout, with anything but "center" or "compact" giving the full one. For
     * example, expanded in landscape with layout "compact" gives collapsed_banner_layout_compact.
     */
    private int getLayoutResId(boolean isPortrait) {
        Log.d("Unity-NativeBannerAd", String.format("Get layout %s (%b - %b)", this.options.getLayout(), expanded, isPortrait));
        if (expanded && isPortrait) {
            return R.layout.admob_banner_layout_expanded;
        } else if (this.options.getLayout().equals("center")) {
            return R.layout.collapsed_banner_layout_center;
        } else if (this.options.getLayout().equals("compact")) {
            return R.layout.collapsed_banner_layout_compact;
        } else {
            return R.layout.collapsed_banner_layout_full;
        }
    }


    /**
     * A first load: success is reported through onNativeAdLoaded and failure through
     * onNativeAdFailedToLoad, and nothing is drawn until show().
     */
    public void loadAd(String adUnitId, AdRequest adRequest) {
        this.adUnitId = adUnitId;
        loadAd(adUnitId, adRequest, false);
    }

    @Override
    public void show() {
        // While a load is pending this only logs and no callback fires; with no ad yet it reports
        // onAdFailedToShow.
        if (loading) {
            Log.e("Unity-NativeBannerAd", "Cannot show ad: Ad is currently loading");
        } else if (nativeAd != null) {
            renderAd();
        } else {
            if (callback != null) callback.onAdFailedToShow();
            Log.e("Unity-NativeBannerAd", "NativeAd is null. Load the ad before showing.");
        }
    }

    public void show(boolean expanded) {
        this.expanded = expanded;
        show();
    }

    public NativeBannerAd(Activity activity, UnityNativeAdCallback callback, String adUnitId, String gravity, int customWidth, int customHeight, boolean collapsible, String layout, int adInfoPos) {
        this(activity, callback, adUnitId, new BannerOption(BannerOption.getGravity(gravity), customWidth, customHeight, collapsible, layout, adInfoPos));
    }

    public NativeBannerAd(Activity activity, UnityNativeAdCallback callback, String adUnitId, String gravity, int customHeight, boolean collapsible, String layout, int adInfoPos) {
        this(activity, callback, adUnitId, new BannerOption(BannerOption.getGravity(gravity), customHeight, collapsible, layout, adInfoPos));
    }

    /**
     * Clicking the iv_dow view collapses the banner by re-rendering the same ad in a collapsed
     * layout via setExpanded(false).
     */
    private void setupCloseButton(NativeAdView adView) {
        View closeButton = adView.findViewById(R.id.iv_dow);
        if (closeButton != null) {
            closeButton.setOnClickListener(v -> setExpanded(false));
        }
    }

    /**
     * A call made while a request is pending is dropped with only a log. Both the ad handler and
     * onAdFailedToLoad clear loading, so the next call can go ahead.
     */
    private void loadAd(String adUnitId, AdRequest adRequest, boolean isRefresh) {
        if (loading) {
            Log.e("Unity-NativeBannerAd", "Ad is currently loading");
            return;
        }

        Log.d("Unity-NativeBannerAd", "loadAd - isRefresh:" + isRefresh + ", isExpanded: " + expanded);
        loading = true;

        // The ad-choices corner set below comes from options and was range-checked in
        // BannerOption; custom mute-this-ad is requested as well.
        AdLoader.Builder loader = new AdLoader.Builder(this.activity, adUnitId)
                .forNativeAd(nativeAd -> {
                    Log.d("Unity-NativeBannerAd", "adLoaded - isExpanded: " + expanded);
                    loading = false;
                    // The replaced ad is released unless it stays on screen until the next show().
                    if (NativeBannerAd.this.nativeAd != null && (isRefresh || !isShow())) NativeBannerAd.this.nativeAd.destroy();
                    NativeBannerAd.this.nativeAd = nativeAd;

                    // Only first loads report onNativeAdLoaded; a refresh reports onRefresh
                    // instead, and only if the banner is still shown when the ad arrives.
                    if (!isRefresh && NativeBannerAd.this.callback != null) {
                        NativeBannerAd.this.callback.onNativeAdLoaded();
                    }

                    // Attached to each new ad, so paid events are forwarded with the value in
                    // micros and the currency code.
                    NativeBannerAd.this.nativeAd.setOnPaidEventListener(adValue -> {

                        if (NativeBannerAd.this.callback != null) {
                            NativeBannerAd.this.callback.onPaidEvent(adValue.getPrecisionType(), adValue.getValueMicros(), adValue.getCurrencyCode());
                        }

                        Log.d("Unity-NativeBannerAd", "Paid event triggered: " + adValue.getValueMicros() + " micros in " + adValue.getCurrencyCode());
                    });

                    // A refreshed ad that arrives after hide() is stored but not drawn; the next
                    // show() renders it.
                    if (isRefresh) {
                        if (NativeBannerAd.this.isShow()) {
                            renderAd();
                            if (callback != null) callback.onRefresh(adUnitId);
                        }
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        if (callback != null) callback.onAdClicked();
                    }

                    @Override
                    public void onAdClosed() {
                        if (callback != null) callback.onAdClosed();
                    }

                    // Clearing loading here lets a retry start; the failure goes to
                    // onRefreshFailed or onNativeAdFailedToLoad depending on which kind of load
                    // this was.
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        loading = false;
                        if (callback != null) {
                            if (isRefresh) {
                                callback.onRefreshFailed(loadAdError);
                            } else {
                                callback.onNativeAdFailedToLoad(loadAdError);
                            }
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        if (callback != null) callback.onAdImpression();
                    }

                    @Override
                    public void onAdLoaded() {
                        Log.d("Unity-NativeBannerAd", "Ad loaded successfully.");
                    }

                    @Override
                    public void onAdOpened() {
                        if (callback != null) callback.onAdOpened();
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setRequestCustomMuteThisAd(true)
                        .setAdChoicesPlacement(options.getAdInfoPos())
                        .build());

        AdLoader adLoader = loader.build();
        adLoader.loadAd(adRequest);
    }

    // Custom heights are given against a 1080x1920 reference screen; otherwise a share of the screen height is used.
    private int computeContainerHeight(boolean isExpanded) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        if (!isExpanded && options.getCustomHeight() > 100) {
            // Example: a collapsed custom height of 200 in portrait on a 2400-pixel-tall screen
            // gives 2400 * 200 / 1920 = 250 pixels; heights of 100 or less fall through to the
            // ratio below.
            float deviceHeight = orientation == Configuration.ORIENTATION_PORTRAIT ? 1920 : 1080;
            return (int) (metrics.heightPixels * (options.getCustomHeight() / deviceHeight));
        }

        float screenHeight = metrics.heightPixels;
        float heightDp = screenHeight / metrics.density;
        // Screens under 600 dp tall get 8% collapsed or 40% expanded, others 11% or 45%; for
        // example 2400 pixels at density 3 is 800 dp, so collapsed gives 264 pixels and expanded
        // 1080.
        float ratio = !isExpanded ? (heightDp < 600 ? 0.08f : 0.11f) : (heightDp < 600 ? 0.40f : 0.45f);
        return (int) (screenHeight * ratio);
    }

    @Override
    protected Boolean isBlurEnabled() {
        // Returns expanded as is, so an expanded banner in landscape, drawn with a collapsed
        // layout, still blurs that layout's background if it has one.
        return expanded;
    }

    /**
     * The first render creates the container, adds it to the content root and raises it to Z 100
     * so it sits above the other children; later renders reuse it, resize it and swap in a freshly
     * inflated ad view. Any exception while inflating or binding is reported as onAdFailedToShow.
     */
    private void renderAd() {
        activity.runOnUiThread(() -> {
            if (container == null) {
                container = new FrameLayout(activity);
                ViewGroup rootView = activity.findViewById(android.R.id.content);
                rootView.addView(container);
                container.setZ(100);
            }

            try {
                boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
                // The height takes the expanded size only in portrait, matching the layout choice
                // in getLayoutResId.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getWidth(), computeContainerHeight(expanded && isPortrait));
                params.gravity = options.getGravity();
                container.setLayoutParams(params);

                if (adView != null) {
                    container.removeView(adView);
                }

                int layoutResId = getLayoutResId(isPortrait);
                adView = activity.getLayoutInflater().inflate(layoutResId, null);
                populateAdView(nativeAd, (NativeAdView) adView);
                setupCloseButton((NativeAdView) adView);
                container.addView(adView);

                if (callback != null) {
                    Log.d("Unity-NativeBannerAd", "Update view: change");
                    callback.onViewUpdated();
                }
            } catch (Exception e) {
                Log.e("Unity-NativeBannerAd", "Failed to render ad: " + e.getMessage());
                if (callback != null) callback.onAdFailedToShow();
            }
        });
    }

    /**
     * WRAP_CONTENT passes through, and any other width below 300, including the default -1, means
     * full width; larger widths scale against a 1080 or 1920 reference, so 540 in portrait on a
     * 1440-pixel-wide screen gives 1440 * 540 / 1080 = 720 pixels.
     */
    private int getWidth() {
        if (options.getCustomWidth() == ViewGroup.LayoutParams.WRAP_CONTENT) {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        } else if (options.getCustomWidth() < 300) {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float deviceWidth = orientation == Configuration.ORIENTATION_PORTRAIT ? 1080 : 1920;
        return (int) (metrics.widthPixels * (options.getCustomWidth() / deviceWidth));
    }

    /**
     * The ad is released at once but the container is removed later on the UI thread, so
     * onAdDestroyed can fire before the banner has left the screen.
     */
    @Override
    public void destroy() {
        loading = false;
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }

        if (container != null) {
            activity.runOnUiThread(() -> {
                ViewGroup rootView = activity.findViewById(android.R.id.content);
                rootView.removeView(container);
                container = null;
            });
        }

        if (callback != null) callback.onAdDestroyed();
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public boolean getExpanded() {
        return expanded;
    }

    public int getHeight() {
        // Returns 0 while not shown. A collapsed banner with a custom height above 100 returns
        // that value as given, not scaled to the screen.
        if (container == null) return 0;
        return (!expanded && options.getCustomHeight() > 100) ?
                options.getCustomHeight() : computeContainerHeight(expanded && orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    public boolean getShowCloseButton() {
        return isCloseButtonVisible();
    }

    /**
     * Takes the container off the screen but keeps the ad, so show() can draw it again; onAdClosed
     * fires even when nothing was shown, and isShow stays true until the posted removal runs.
     */
    @Override
    public void hide() {
        if (container != null) {
            activity.runOnUiThread(() -> {
                ViewGroup rootView = activity.findViewById(android.R.id.content);
                rootView.removeView(container);
                container = null;

                if (callback != null) {
                    Log.d("Unity-NativeBannerAd", "Update view: hide");
                    callback.onViewUpdated();
                }
            });
        } else {
            Log.e("Unity-NativeBannerAd", "Ad container is null. Nothing to hide.");
        }

        if (callback != null) {
            callback.onAdClosed();
        }
    }

    /**
     * Reads the view from the last render, which hide() keeps, so this can report true while
     * hidden; it returns false before any render or for layouts without iv_dow.
     */
    @Override
    public boolean isCloseButtonVisible() {
        View adView = this.adView;
        if (adView == null) return false;

        View closeView = adView.findViewById(R.id.iv_dow);
        return closeView != null && closeView.getVisibility() == View.VISIBLE;
    }

    /**
     * The container is created inside the runnable that renderAd posts, so right after show() this
     * and isVisible can still return false.
     */
    public boolean isShow() {
        return container != null;
    }

    @Override
    public boolean isVisible() {
        return container != null;
    }

    /**
     * Only allowed while shown; the id is used for this request but not stored in adUnitId.
     */
    public void refreshAd(String adUnitId, AdRequest adRequest) {
        Log.d("Unity-NativeBannerAd", "refresh ad" + adUnitId);
        if (!isShow()) {
            Log.e("Unity-NativeBannerAd", "Cannot refresh ad: Ad is not showing");
            return;
        }

        Log.d("Unity-NativeBannerAd", "Refreshing ad with adUnitId: " + adUnitId);
        loadAd(adUnitId, adRequest, true);
    }

    /**
     * INVISIBLE keeps the button's space in the layout; the setting lasts only until the next
     * render inflates a new view.
     */
    @Override
    public void setCloseButtonVisible(boolean show) {
        if (adView == null) return;

        activity.runOnUiThread(() -> {
            try {
                View closeView = adView.findViewById(R.id.iv_dow);
                if (closeView != null) {
                    closeView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
                }
            } catch (Exception e) {
                Log.e("Unity-NativeBannerAd", "Set close button state error: " + e.getMessage());
            }
        });
    }

    @Override
    public void setExpanded(boolean expanded) {
        try {
            Log.d("Unity-NativeBannerAd", "Set expanded: " + expanded);
            this.expanded = expanded;
            // Re-renders the current ad with the new state while shown. No new ad is requested;
            // while hidden the state is kept for the next show().
            if (isShow()) renderAd();
        } catch (Exception e) {
            Log.e("Unity-NativeBannerAd", "change expand state error " + e.getMessage());
        }
    }

    public void setShowCloseButton(boolean show) {
        setCloseButtonVisible(show);
    }
}
