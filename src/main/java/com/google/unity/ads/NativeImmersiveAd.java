/*
 * Shows an AdMob native ad in a FrameLayout overlay that is added to the activity's content view,
 * placed by a center point and a size in pixels. loadAd builds an AdLoader request, keeps the
 * returned ad, forwards listener events to the Unity callback and may start a refresh timer. show
 * and renderAd inflate a layout picked by name, fill it with the ad and place the container using
 * margins. The updatePosition methods only change the layout params of an existing container.
 * After each successful load, refreshAd is posted on a main-looper handler; it reloads and
 * re-renders into the current layout while showing, and hide, pauseRefresh and destroy cancel the
 * pending post.
 */
package com.google.unity.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

public class NativeImmersiveAd extends BaseNativeAd implements INativeImmersive {

    private final NativeImmersiveOptions options;
    private int centerX;
    private int centerY;
    private int adWidth;
    private int adHeight;
    /**
     * Set true when a request starts and false when it succeeds or fails; refreshAd skips its
     * reload while it is true.
     */
    private boolean loading = false;
    /**
     * The last layout name passed to renderAd, reused when a refreshed ad is rendered while
     * showing.
     */
    private String layoutName = "";
    /**
     * The inflated NativeAdView now inside container, or null; renderAd removes it before adding a
     * new one.
     */
    private View layoutView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The one pending refresh post, if any, kept so cancelRefresh can remove exactly this callback
     * from handler.
     */
    private Runnable refreshRunnable;

    public NativeImmersiveAd(Activity activity, UnityNativeAdCallback callback, int centerX, int centerY, int adWidth, int adHeight, int adChoicePosition, String layoutName) {
        super(activity, callback, "");
        this.centerX = centerX;
        this.centerY = centerY;
        this.adWidth = adWidth;
        this.adHeight = adHeight;
        this.layoutName = layoutName;
        this.options = new NativeImmersiveOptions(adChoicePosition);
    }

    /**
     * Position and size keep their default of zero here until an updatePosition call sets them, so
     * a show before that gives a zero-sized container.
     */
    public NativeImmersiveAd(Activity activity, UnityNativeAdCallback callback, NativeImmersiveOptions options) {
        super(activity, callback, "");
        this.options = options;
    }

    @Override
    protected Boolean isBlurEnabled() {
        return Boolean.TRUE;
    }

    public void loadAd(String adUnitId, AdRequest adRequest) {
        loadAd(adUnitId, adRequest, false);
    }

    /**
     * loading is set for the lifetime of the request and cleared on success or failure, so
     * refreshAd refuses to start a second overlapping load. When skipWhileShow is true and the ad is
     * showing, the new ad is rendered at once into the current layoutName. refreshAd always passes
     * true.
     */
    public void loadAd(String adUnitId, AdRequest adRequest, boolean skipWhileShow) {
        Log.d("NativeImmersiveAd-Unity", "Loading ad with adUnitId: " + adUnitId);
        loading = true;
        new AdLoader.Builder(activity, adUnitId)
                .forNativeAd(nativeAd -> {
                    Log.d("NativeImmersiveAd-Unity", "Ad loaded successfully");

                    loading = false;
                    // The ad unit id passed to super is replaced with the one that actually
                    // produced an ad.
                    this.adUnitId = adUnitId;
                    // The replaced ad is released unless it stays on screen until the next show.
                    if (this.nativeAd != null && (skipWhileShow || !isShowing())) this.nativeAd.destroy();
                    this.nativeAd = nativeAd;
                    if (callback != null) {
                        callback.onNativeAdLoaded();
                    }

                    if (skipWhileShow && isShowing()) {
                        renderAd(layoutName);
                    }

                    // Each successful load restarts the timer, so a refresh chain runs load, wait,
                    // refreshAd, load, for as long as loads succeed.
                    scheduleRefresh(adUnitId, adRequest);

                    this.nativeAd.setOnPaidEventListener(adValue -> {
                        if (callback != null) {
                            callback.onPaidEvent(
                                    adValue.getPrecisionType(),
                                    adValue.getValueMicros(),
                                    adValue.getCurrencyCode()
                            );
                        }

                        Log.d("NativeImmersiveAd-Unity", "Paid event triggered: "
                                + adValue.getValueMicros() + " micros in " + adValue.getCurrencyCode());
                    });
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        Log.e("NativeImmersiveAd-Unity", "Ad failed to load " + adError.getMessage());
                        // No refresh is scheduled on failure, so the timed cycle goes on only
                        // after a later successful load or resumeRefresh.
                        loading = false;
                        if (callback != null) {
                            callback.onNativeAdFailedToLoad(adError);
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        Log.d("NativeImmersiveAd-Unity", "Ad loaded successfully.");
                    }

                    @Override
                    public void onAdImpression() {
                        if (callback != null) {
                            callback.onAdImpression();
                        }
                    }

                    @Override
                    public void onAdClicked() {
                        if (callback != null) {
                            callback.onAdClicked();
                        }
                    }

                    @Override
                    public void onAdOpened() {
                        if (callback != null) {
                            callback.onAdOpened();
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        if (callback != null) {
                            callback.onAdClosed();
                        }
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setRequestCustomMuteThisAd(true)
                        .setAdChoicesPlacement(options.getAdChoicePosition())
                        .build())
                .build()
                .loadAd(adRequest);
    }

    @Override
    public void show() {
        // With no layout name given, the small layout is used.
        show(NativeImmersiveOptions.LAYOUT_SMALL);
    }

    public void show(String layoutName) {
        if (nativeAd == null) {
            if (callback != null) {
                callback.onAdFailedToShow();
            }

            Log.e("NativeImmersiveAd-Unity", "NativeAd is null. Load the ad before showing.");
            return;
        }

        renderAd(layoutName);
    }

    public void updatePosition(int centerX, int centerY) {
        this.centerX = centerX;
        this.centerY = centerY;
        // Width and height are kept, so the container moves without resizing; with no container
        // this only stores the values.
        applyLayout();
    }

    public void updatePosition(int centerX, int centerY, int adWidth, int adHeight) {
        Log.d("NativeImmersiveAd-Unity", String.format("Update position: %s, %s, %s x %s", centerX, centerY, adWidth, adHeight));

        this.centerX = centerX;
        this.centerY = centerY;
        this.adWidth = adWidth;
        this.adHeight = adHeight;
        applyLayout();
    }

    public void updatePositionAndShow(String layoutName, int centerX, int centerY, int adWidth, int adHeight) {
        Log.d("NativeImmersiveAd-Unity", String.format("Update position and show: %s %s, %s, %s x %s", layoutName, centerX, centerY, adWidth, adHeight));

        this.centerX = centerX;
        this.centerY = centerY;
        this.adWidth = adWidth;
        this.adHeight = adHeight;

        // When hidden, show renders with the new size and position already stored; if no ad is
        // loaded the values are still kept for the next show.
        if (!isShowing()) {
            show(layoutName);
            return;
        }

        applyLayout();
    }

    @Override
    public void destroy() {
        // The ad is released at once on the calling thread, while removal of the container is
        // posted to the UI thread.
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
            Log.d("NativeImmersiveAd-Unity", "NativeAd destroyed.");
        }

        if (container != null) {
            activity.runOnUiThread(() -> {
                ViewGroup contentView = activity.findViewById(android.R.id.content);
                contentView.removeView(container);

                container = null;
            });
        }

        cancelRefresh();

        if (callback != null) {
            callback.onAdDestroyed();
        }
    }

    public int getHeight() {
        return adHeight;
    }

    @Override
    public String getLayout() {
        return layoutName;
    }

    /**
     * Integer division rounds down half the width, e.g. centerX 540 with adWidth 301 gives 540 -
     * 150 = 390.
     */
    public int getLeft() {
        return centerX - adWidth / 2;
    }

    public int getTop() {
        return centerY - adHeight / 2;
    }

    public int getWidth() {
        return adWidth;
    }

    @Override
    public void hide() {
        // container is cleared inside the posted runnable, so when called off the UI thread
        // isShowing stays true until that runnable runs.
        if (container != null) {
            activity.runOnUiThread(() -> {
                ViewGroup contentView = activity.findViewById(android.R.id.content);
                contentView.removeView(container);

                container = null;

                // trigger changes in AdView
                if (callback != null) {
                    Log.d("NativeImmersiveAd-Unity", "Update view: hide");
                    callback.onViewUpdated();
                }
            });
        } else {
            Log.e("NativeImmersiveAd-Unity", "Ad container is null. Nothing to hide.");
        }

        // Hiding also stops the refresh timer; a later show does not restart it, only
        // resumeRefresh or a new successful load does.
        cancelRefresh();

        if (callback != null) {
            callback.onAdClosed();
        }
    }

    /**
     * True from the moment renderAd creates the container until hide or destroy clears it on the
     * UI thread.
     */
    public boolean isShowing() {
        return container != null;
    }

    @Override
    public boolean isVisible() {
        return container != null;
    }

    @Override
    public void pauseRefresh() {
        cancelRefresh();
    }

    public void refreshAd(String adUnitId, AdRequest adRequest) {
        // Guards against a second overlapping request from the timer or from direct calls.
        if (loading) {
            Log.e("NativeImmersiveAd-Unity", "Cannot refresh ad: Ad is currently loading");
            return;
        }

        Log.d("NativeImmersiveAd-Unity", "Refreshing ad with adUnitId: " + adUnitId);
        loadAd(adUnitId, adRequest, true);
    }

    @Override
    public void resumeRefresh(String adUnitId, AdRequest adRequest) {
        scheduleRefresh(adUnitId, adRequest);
    }

    /**
     * Maps a layout name to a layout resource, e.g. "w300" gives immersive_layout_w300, "pubscale"
     * shares the small layout, and any unknown name falls back to the large one.
     */
    private int layoutResourceFor(String layoutName) {
        switch (layoutName) {
            case NativeImmersiveOptions.LAYOUT_XLARGE:
                return R.layout.immersive_layout_xlarge;
            case NativeImmersiveOptions.LAYOUT_W300:
                return R.layout.immersive_layout_w300;
            case NativeImmersiveOptions.LAYOUT_W600:
                return R.layout.immersive_layout_w600;
            case NativeImmersiveOptions.LAYOUT_H216:
                return R.layout.immersive_layout_h216;
            case NativeImmersiveOptions.LAYOUT_H256:
                return R.layout.immersive_layout_h256;
            case NativeImmersiveOptions.LAYOUT_H464:
                return R.layout.immersive_layout_h464;
            case NativeImmersiveOptions.LAYOUT_H640:
                return R.layout.immersive_layout_h640;
            case "652x702":
                return R.layout.immersive_layout_652x702;
            case "304x348":
                return R.layout.immersive_layout_304x348;
            case NativeImmersiveOptions.LAYOUT_SMALL:
            case "pubscale":
                return R.layout.immersive_layout_small;
            case NativeImmersiveOptions.LAYOUT_LARGE:
            default:
                return R.layout.immersive_layout_large;
        }
    }

    private void renderAd(String layoutName) {
        // Stored before the UI-thread post so a refresh arriving meanwhile reuses the same layout.
        this.layoutName = layoutName;

        activity.runOnUiThread(() -> {
            try {
                // The container is created once and reused across renders; only hide or destroy
                // remove it.
                if (container == null) {
                    container = new FrameLayout(activity);
                    ViewGroup contentView = activity.findViewById(android.R.id.content);
                    contentView.addView(container);
                    // A raised Z keeps the overlay drawn above the other children of the content
                    // view.
                    container.setZ(99.0f);
                }

                // cleanup the old layout
                if (layoutView != null && layoutView.getParent() != null) {
                    ViewGroup parent = (ViewGroup) layoutView.getParent();
                    parent.removeView(layoutView);

                    layoutView = null;
                }

                // Margins with NO_GRAVITY place the top-left corner, e.g. center (540, 960) and
                // size 300 x 250 give left 390 and top 835.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getWidth(), getHeight());
                layoutParams.gravity = Gravity.NO_GRAVITY;
                layoutParams.leftMargin = getLeft();
                layoutParams.topMargin = getTop();

                container.setLayoutParams(layoutParams);

                // Inflated with a null root, so the view gets no parent and its root layout params
                // are not applied; the container params set above govern size.
                layoutView = activity.getLayoutInflater().inflate(layoutResourceFor(layoutName), null);

                if (layoutView.getParent() != null) {
                    ((ViewGroup) layoutView.getParent()).removeView(layoutView);
                }

                // The root of every layout resource must be a NativeAdView; a different root
                // throws ClassCastException, which is caught below and only logged.
                NativeAdView adView = (NativeAdView) layoutView;
                populateAdView(nativeAd, adView);
                container.addView(layoutView);

                Log.d("NativeImmersiveAd-Unity", String.format(
                        "Updated position - Left: %d, Top: %d, Width: %d, Height: %d",
                        layoutParams.leftMargin, layoutParams.topMargin,
                        layoutParams.width, layoutParams.height
                ));

                if (callback != null) {
                    Log.d("NativeImmersiveAd-Unity", "Update view: change");
                    callback.onViewUpdated();
                }
            } catch (Exception e) {
                Log.e("NativeImmersiveAd-Unity", "Failed to render ad: " + e.getMessage());
            }
        });
    }

    private void scheduleRefresh(String adUnitId, AdRequest adRequest) {
        // Cancelling first keeps at most one pending refresh post.
        cancelRefresh();

        float refreshTime = options.getRefreshInterval();
        if (refreshTime > 0) {
            refreshRunnable = () -> {
                refreshAd(adUnitId, adRequest);
            };

            // The interval is in seconds, e.g. 30.5 becomes 30500 ms; the fraction below a
            // millisecond is cut off by the cast.
            handler.postDelayed(refreshRunnable, (long) (refreshTime * 1000));
        }
    }

    private void cancelRefresh() {
        if (refreshRunnable != null) {
            handler.removeCallbacks(refreshRunnable);
            refreshRunnable = null;
        }
    }

    private void applyLayout() {
        // This check runs on the calling thread, before any pending hide or render post has run.
        if (container == null) {
            Log.e("NativeImmersiveAd-Unity", "Cannot update position: Ad container is null");
            return;
        }

        activity.runOnUiThread(() -> {
            try {
                // Reuses the params renderAd set, which are FrameLayout.LayoutParams; the cast
                // relies on that.
                FrameLayout.LayoutParams newParams = (FrameLayout.LayoutParams) container.getLayoutParams();
                newParams.width = getWidth();
                newParams.height = getHeight();
                newParams.leftMargin = getLeft();
                newParams.topMargin = getTop();
                newParams.gravity = Gravity.NO_GRAVITY;

                container.setLayoutParams(newParams);

                Log.d("NativeImmersiveAd-Unity", String.format(
                        "Updated position - Left: %d, Top: %d, Width: %d, Height: %d",
                        newParams.leftMargin, newParams.topMargin,
                        newParams.width, newParams.height
                ));

                if (callback != null) {
                    callback.onViewUpdated();
                }
            } catch (Exception e) {
                Log.e("NativeImmersiveAd-Unity", "Failed to update position: " + e.getMessage());
            }
        });
    }
}
