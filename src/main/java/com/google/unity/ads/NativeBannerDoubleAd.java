/*
 * Shows two native ads as a full-width banner pinned to the top or bottom of the activity's
 * content view, each ad loaded from its own ad unit. loadAds starts both loads, and once both have
 * loaded on an initial load the callback gets onNativeAdLoaded. show and setExpand set
 * displayState and call renderAd, which on the UI thread inflates a layout picked by state and
 * orientation, sizes the container with computeHeightPx and binds one of the two ads.
 * Collapse-button clicks and clicks on the first ad advance the state through toggleDisplayState,
 * which ends in hide. refreshAds reloads one ad, chosen by the current state, while the banner is
 * visible.
 */
package com.google.unity.ads;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.Arrays;

import jp.wasabeef.blurry.Blurry;

public class NativeBannerDoubleAd   extends BaseNativeAd implements IMultiIdBanner {
    private static final String TAG = "NativeBanner2-Unity";
    /**
     * State codes returned raw by getDisplayState; toggleDisplayState moves through them in the
     * order EXPAND, EXPAND_TOP_2_ADS, COLLAPSE.
     */
    private static final int STATE_EXPAND = 0;
    private static final int STATE_EXPAND_TOP_2_ADS = 1;
    private static final int STATE_COLLAPSE = 2;

    private NativeAd firstAd;
    private NativeAd secondAd;
    private final int orientation;
    private FrameLayout container;
    /**
     * The view currently inside container; renderAd replaces it on every render, and the
     * close-button getters look up iv_dow in it. hide does not clear it, so those getters keep
     * reading the last rendered view.
     */
    private View adView;
    private final String position;
    private final int adChoicesPlacement;
    /**
     * Collapsed height in units of a 1920 (portrait) or 1080 (landscape) tall reference screen;
     * values of 100 or less make the height fall back to a share of the screen.
     */
    private int customHeight = -1;
    /**
     * "center" and "compact" select their own collapsed layouts; any other value gets the full
     * collapsed layout.
     */
    private String layoutType = "";
    private String firstAdUnitId = "";
    private String secondAdUnitId = "";

    /**
     * The loading flags stop a second load of the same unit from starting and also block show and
     * refreshAds while either load is pending.
     */
    private boolean firstAdLoading = false;
    private boolean secondAdLoading = false;
    /**
     * Cleared on any failed load, refreshes included, even though the earlier ad object is still
     * held in firstAd or secondAd.
     */
    private boolean firstAdLoaded = false;
    private boolean secondAdLoaded = false;
    private int displayState = STATE_EXPAND;
    private boolean fakeCollapseButtonEnabled = false;


    /**
     * Advances one step: EXPAND goes to EXPAND_TOP_2_ADS when the second ad is loaded and straight
     * to COLLAPSE otherwise; EXPAND_TOP_2_ADS goes to COLLAPSE; COLLAPSE removes the banner.
     */
    private void toggleDisplayState() {
        if (displayState == STATE_EXPAND) {
            if (secondAdLoaded) {
                displayState = STATE_EXPAND_TOP_2_ADS;
            } else {
                displayState = STATE_COLLAPSE;
            }
        } else if (displayState == STATE_EXPAND_TOP_2_ADS) {
            displayState = STATE_COLLAPSE;
        } else {
            // displayState stays COLLAPSE here, so a later setExpand(false) renders collapsed;
            // show resets it to EXPAND.
            hide();
            return;
        }
        renderAd();

    }

    /**
     * Makes click_area, or the background when click_area is absent, the ad's body view so taps on
     * it count as ad clicks, then in portrait non-collapsed states draws a blurred copy of the
     * ad's first image into the background view.
     */
    @Override
    protected void bindBackground(NativeAd nativeAd, NativeAdView adView) {
        final ImageView backgroundView = adView.findViewById(R.id.background);
        final View clickArea = adView.findViewById(R.id.click_area);

        if (clickArea != null) {
            clickArea.setClickable(true);
            adView.setBodyView(clickArea);
        }

        // Without a background view there is nothing to blur; click_area, if found, has already
        // been bound as the body.
        if (backgroundView == null) return;

        // Still need to set the body view to the background if the click area is not found
        if (clickArea == null) {
            adView.setBodyView(backgroundView);
        }

        // The Body is the clickable one. Disable clicking for the description for it to pass through to click area
        final TextView description = adView.findViewById(R.id.ad_body);
        if (description != null) {
            description.setClickable(false);
        }

        final boolean isVertical = this.orientation == Configuration.ORIENTATION_PORTRAIT;

        // Only the portrait expanded layout gets the blurred image; collapsed and landscape
        // layouts keep the background as inflated.
        if (displayState != STATE_COLLAPSE && isVertical) {
            try {
                // getImages().get(0) throws when the ad has no images; that exception is caught
                // below and only logged, leaving the background empty.
                Glide.with(activity)
                        .asBitmap()
                        .load(nativeAd.getImages().get(0).getUri())
                        .into(new SimpleTarget<Bitmap>() {

                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                // Runs later in Glide's callback, outside the outer try, so it
                                // needs its own catch.
                                try {

                                    Blurry.with(activity)
                                            .radius(10)
                                            .sampling(4)
                                            .from(resource)
                                            .into(backgroundView);

                                } catch (Exception exception) {
                                    Log.e(TAG, "Set background callback error " + exception.getMessage());
                                }
                            }
                        });


            } catch (Exception exception) {
                Log.e(TAG, "Setup background plugin error " + exception.getMessage());
            }
        }
    }


    /**
     * Both expanded states share the expanded layout in portrait; landscape always uses a
     * collapsed layout. For example, landscape with layoutType "compact" gives the compact layout
     * whatever the state.
     */
    private int getLayoutId(boolean isVertical) {
        Log.d(TAG, "Get layout " + this.layoutType);
        if (isVertical && isExpanded()) {
            return R.layout.admob_banner_layout_expanded;
        }

        return this.layoutType.equals("center") ? R.layout.collapsed_banner_layout_center :
                (this.layoutType.equals("compact") ? R.layout.collapsed_banner_layout_compact :
                        R.layout.collapsed_banner_layout_full);
    }

    /**
     * Any position other than "top" pins the banner to the bottom.
     */
    private int getGravity() {
        return this.position.equals("top") ? Gravity.TOP : Gravity.BOTTOM;
    }

    /**
     * Bind the collapse buttons so that a click toggles the display state.
     */

    protected void bindCloseButtons(NativeAdView adView) {
        // The fake button is used only in EXPAND and only when enabled through
        // useFakeCollapseButton; the real button then stays as inflated but stops taking clicks,
        // so taps go to the fake one.
        View collapseButton = adView.findViewById(R.id.iv_dow);
        View fakeCollapseButton = adView.findViewById(R.id.iv_dow_2);

        if (fakeCollapseButton != null && canUseFakeCollapseButton() && displayState == STATE_EXPAND) {
            Log.d(TAG, "Use f button");
            if (collapseButton != null) {
                collapseButton.setClickable(false);
                collapseButton.setFocusable(false);
            }
            fakeCollapseButton.setVisibility(View.VISIBLE);
            fakeCollapseButton.setOnClickListener(v -> {
                toggleDisplayState();
            });
        } else {
            // In every other case the fake button is hidden and the real one is made visible and
            // clickable, so exactly one button toggles the state.
            if (fakeCollapseButton != null) {
                fakeCollapseButton.setVisibility(View.GONE);
            }
            if (collapseButton != null) {
                collapseButton.setClickable(true);
                collapseButton.setFocusable(true);
                collapseButton.setVisibility(View.VISIBLE);
                collapseButton.setOnClickListener(v -> {
                    toggleDisplayState();
                });
            }
        }

    }


    /**
     * With customHeight 150 in portrait on a 2400 px screen, collapsed height is 150 / 1920 * 2400
     * = 187 px. Otherwise a 2400 px screen at density 3 is 800 dp, giving 0.11 * 2400 = 264 px
     * collapsed or 0.45 * 2400 = 1080 px expanded; a 1080 px screen at density 2 is 540 dp, giving
     * 0.08 * 1080 = 86 px collapsed.
     */
    private int computeHeightPx(boolean isExpanded) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // The expanded height never uses customHeight; renderAd and getHeight pass false in
        // landscape, so landscape always gets the collapsed height.
        if (!isExpanded && this.customHeight > 100) {
            // Custom height is given relative to a 1920x1080 reference screen
            float referenceHeight = this.orientation == Configuration.ORIENTATION_PORTRAIT ? 1920.0F : 1080.0F;

            return (int) (this.customHeight / referenceHeight * displayMetrics.heightPixels);
        }

        float percent = 0;
        float height = displayMetrics.heightPixels;
        float heightInDp = height / displayMetrics.density;

        if (!isExpanded) {
            percent = heightInDp < 600 ? 0.08f : 0.11f;
        } else {
            percent = heightInDp < 600 ? 0.4f : 0.45f;
        }

        return (int) (percent * height);
    }

    @Override
    protected Boolean isBlurEnabled() {
        return true;
    }

    /**
     * Returns at once while a second-ad load is pending; otherwise builds a one-shot AdLoader
     * whose callbacks update the second-ad fields.
     */
    private void loadSecondAd(AdRequest adRequest, boolean isRefresh) {
        if (secondAdLoading) {
            Log.e(TAG, "Second ad is currently loading");
            return;
        }
        secondAdLoading = true;
        new AdLoader.Builder(activity, secondAdUnitId)
                .forNativeAd(nativeAd -> {
                    secondAdLoading = false;
                    // The old ad is destroyed when refreshing, since the new one is rendered right
                    // after, or when nothing is on screen; on an initial load while visible the
                    // old object is kept because the current view may still be bound to it.
                    if (secondAd != null && (isRefresh || !isVisible())) secondAd.destroy();
                    secondAd = nativeAd;
                    secondAdLoaded = true;


                    // notifyAdLoaded reports only once both ads are in, so whichever initial load
                    // finishes last triggers it.
                    if (!isRefresh) {
                        notifyAdLoaded();
                    }
                    secondAd.setOnPaidEventListener(adValue -> {
                        if (callback != null) {
                            callback.onPaidEvent(adValue.getPrecisionType(), adValue.getValueMicros(), adValue.getCurrencyCode());
                        }
                    });
                    // A refreshed ad is shown at once only if the banner is still visible;
                    // otherwise it waits for the next render.
                    if (isRefresh && isVisible()) {
                        renderAd();
                        if (callback != null) {
                            callback.onRefresh(secondAdUnitId);
                        }
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        secondAdLoading = false;
                        secondAdLoaded = false;

                        handleAdLoadFailure(loadAdError, isRefresh);
                        Log.d(TAG, "Failed to load second ad " + loadAdError.getMessage());
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setAdChoicesPlacement(adChoicesPlacement)
                        .build())
                .build()
                .loadAd(adRequest);
    }

    /**
     * Same flow as loadSecondAd, but the listener also forwards click, close, impression and open
     * events.
     */
    private void loadFirstAd(AdRequest adRequest, boolean isRefresh) {

        if (firstAdLoading) {
            Log.e(TAG, "First ad is currently loading");
            return;
        }
        firstAdLoading = true;
        new AdLoader.Builder(activity, firstAdUnitId)
                .forNativeAd(nativeAd -> {
                    firstAdLoading = false;
                    if (firstAd != null && (isRefresh || !isVisible())) firstAd.destroy();
                    firstAd = nativeAd;
                    firstAdLoaded = true;


                    if (!isRefresh) {
                        notifyAdLoaded();
                    }
                    firstAd.setOnPaidEventListener(adValue -> {
                        if (callback != null) {
                            callback.onPaidEvent(adValue.getPrecisionType(), adValue.getValueMicros(), adValue.getCurrencyCode());
                        }
                    });

                    if (isRefresh && isVisible()) {
                        renderAd();
                        if (callback != null) {
                            callback.onRefresh(firstAdUnitId);
                        }
                    }
                })
                .withAdListener(new AdListener() {

                    @Override
                    public void onAdClicked() {
                        if (callback != null) {
                            callback.onAdClicked();
                        }
                        // A click on the first ad also advances the display state, so tapping it
                        // from EXPAND shows the second ad or collapses.
                        toggleDisplayState();
                    }

                    @Override
                    public void onAdClosed() {
                        if (callback != null) {
                            callback.onAdClosed();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        firstAdLoading = false;
                        firstAdLoaded = false;

                        handleAdLoadFailure(loadAdError,isRefresh);
                        Log.d(TAG, "Failed to load first ad " + loadAdError.getMessage());
                    }

                    @Override
                    public void onAdImpression() {
                        if (callback != null) {
                            callback.onAdImpression();
                        }
                    }

                    @Override
                    public void onAdLoaded() {

                        Log.d(TAG, "Ad loaded successfully.");
                    }

                    @Override
                    public void onAdOpened() {
                        if (callback != null) {
                            callback.onAdOpened();
                        }

                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setAdChoicesPlacement(adChoicesPlacement)
                        .build())
                .build()
                .loadAd(adRequest);
    }
    /**
     * Forwards the error when a callback is set. Refresh failures go to onRefreshFailed, and
     * initial failures go to onNativeAdFailedToLoad.
     */
    private void handleAdLoadFailure(LoadAdError error, boolean isRefresh) {
        // With no callback set the error is only logged by the caller.
        if (callback == null) return;
        if (isRefresh) {
            callback.onRefreshFailed(error);
        } else {
            callback.onNativeAdFailedToLoad(error);
        }

    }
    /**
     * Orientation is read once here, so layout choice, blur and heights keep using the orientation
     * at construction time after a rotation.
     */
    public NativeBannerDoubleAd(Activity activity, UnityNativeAdCallback unityNativeAdCallback,
                                String position, int customHeight,
                                String layoutType, int adChoicesPlacement) {


        super(activity, unityNativeAdCallback, "");
        this.orientation = activity.getResources().getConfiguration().orientation;
        this.position = position;
        this.adChoicesPlacement = sanitizeAdChoicesPlacement(adChoicesPlacement, orientation);

        this.customHeight = customHeight;
        this.layoutType = layoutType;
    }

    /**
     * Values below ADCHOICES_TOP_LEFT or above 4 fall back to ADCHOICES_TOP_LEFT; the orientation
     * argument is not used.
     */
    private int sanitizeAdChoicesPlacement(int adChoicesPlacement, int orientation) {
        if (adChoicesPlacement < NativeAdOptions.ADCHOICES_TOP_LEFT || adChoicesPlacement > 4) {
            return NativeAdOptions.ADCHOICES_TOP_LEFT;
        }
        return adChoicesPlacement;
    }

    /**
     * If either initial load fails, onNativeAdLoaded is never sent for that pair.
     */
    private void notifyAdLoaded() {
        if (!firstAdLoaded) return;
        if (!secondAdLoaded) return;
        if (callback != null) {
            callback.onNativeAdLoaded();
        }

    }


    /**
     * All view work runs on the UI thread. The container is created on first render, or again
     * after hide or destroy cleared it, and added to the content root with Z 100 so it draws above
     * the other views there.
     */
    private void renderAd() {
        activity.runOnUiThread(() -> {
            try {
                if (container == null) {
                    container = new FrameLayout(activity);
                    ViewGroup rootView = activity.findViewById(android.R.id.content);
                    rootView.addView(container);
                    container.setZ(100);
                }

                if (adView != null) {
                    container.removeView(adView);
                }

                // displayState is read when the runnable runs, not when renderAd was called, so a
                // state change queued in between is what gets drawn.
                int expectState = displayState;
                boolean renderHeight = expectState != STATE_COLLAPSE;
                boolean isVertical = orientation == Configuration.ORIENTATION_PORTRAIT;

                // The second ad is only shown in the two-ads state, or when the first one is missing
                NativeAd ad = firstAdLoaded &&
                        !(expectState == STATE_EXPAND_TOP_2_ADS && secondAdLoaded) ? firstAd : secondAd;

                int layoutId = getLayoutId(isVertical);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        computeHeightPx(renderHeight && isVertical));
                params.gravity = getGravity();
                container.setLayoutParams(params);

                // The layout is inflated with no parent and cast to NativeAdView; a layout whose
                // root is not a NativeAdView throws here and ends in onAdFailedToShow.
                NativeAdView nativeAdView = (NativeAdView) (adView = activity.getLayoutInflater().inflate(layoutId, null));
                bindCloseButtons(nativeAdView);
                populateAdView(ad, nativeAdView);
                container.addView(adView);

                if (callback != null) {
                    callback.onViewUpdated();
                }
            } catch (Exception e) {
                Log.e(TAG, "Failed to render ad: " + e.getMessage());
                if (callback != null) {
                    callback.onAdFailedToShow();
                }
            }
        });
    }

    @Override
    public boolean canUseFakeCollapseButton() {
        return fakeCollapseButtonEnabled;
    }

    /**
     * Destroys both ads, removes the container on the UI thread and clears the loaded flags;
     * displayState and the loading flags are left as they are.
     */
    @Override
    public void destroy() {
        if (firstAd != null) {
            firstAd.destroy();
            firstAd = null;
        }
        if (secondAd != null) {
            secondAd.destroy();
            secondAd = null;
        }
        if (container != null) {
            activity.runOnUiThread(() -> {
                ViewGroup rootView = activity.findViewById(android.R.id.content);
                rootView.removeView(container);
                container = null;
            });
        }
        firstAdLoaded = false;
        secondAdLoaded = false;

        if (callback != null) callback.onAdDestroyed();
    }

    @Override
    public int getDisplayState() {
        return displayState;
    }

    @Override
    public String getFirstAdUnitId() {
        return firstAdUnitId;
    }

    /**
     * Returns 0 when not visible. In the collapsed state with customHeight above 100 it returns
     * customHeight as given, not the scaled pixel height renderAd uses.
     */
    @Override
    public int getHeight() {
        if (container == null) return 0;

        if (this.displayState == STATE_COLLAPSE && customHeight > 100) {
            return customHeight;
        } else {
            return computeHeightPx(this.displayState != STATE_COLLAPSE && orientation == Configuration.ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public String getSecondAdUnitId() {
        return secondAdUnitId;
    }

    /**
     * Check if the close button is visible.
     *
     * @return True if visible, false otherwise.
     */
    public boolean getShowCloseButton() {
        // Gives the same result as isCloseButtonVisible.
        if (adView == null) return false;

        View closeView = adView.findViewById(R.id.iv_dow);
        if (closeView == null) return false;
        return closeView.getVisibility() == View.VISIBLE;
    }

    /**
     * The container is removed on the UI thread, where onViewUpdated is sent; onAdClosed is sent
     * right away, even when no banner was on screen.
     */
    @Override
    public void hide() {
        if (container != null) {
            activity.runOnUiThread(() -> {
                ViewGroup rootView = activity.findViewById(android.R.id.content);
                rootView.removeView(container);
                container = null;
                if (callback != null) {
                    callback.onViewUpdated();
                }
            });
        }

        if (callback != null) {
            callback.onAdClosed();
        }
    }

    @Override
    public boolean isCloseButtonVisible() {

        if (adView == null) return false;
        View closeView = adView.findViewById(R.id.iv_dow);
        if (closeView == null) return false;
        return closeView.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean isExpanded() {

        return displayState != STATE_COLLAPSE;

    }

    @Override
    public boolean isFirstAdLoaded() {
        return firstAdLoaded;
    }

    @Override
    public boolean isSecondAdLoaded() {
        return secondAdLoaded;
    }

    /**
     * container is cleared inside a posted runnable, so right after hide or destroy from another
     * thread this can still return true.
     */
    @Override
    public boolean isVisible() {
        return container != null;
    }

    /**
     * The unit ids are kept for later refreshes; both loads start together and finish in any
     * order.
     */
    public void loadAds(String firstAdUnitId, String secondAdUnitId, AdRequest adRequest) {
        this.firstAdUnitId = firstAdUnitId;
        this.secondAdUnitId = secondAdUnitId;

        loadFirstAd(adRequest, false);
        loadSecondAd(adRequest, false);
    }


    public void refreshAds(AdRequest adRequest) {
        Log.d(TAG, "Refreshing ads - Current state: " + displayState);

        // Refresh needs a visible banner and no pending load; otherwise it only logs.
        if (!isVisible()) {
            Log.e(TAG, "Cannot refresh ads: Ads are not showing");
            return;
        }

        if (firstAdLoading || secondAdLoading) {
            Log.e(TAG, "Cannot refresh ads: Ads are currently loading");
            return;
        }

        // EXPAND and COLLAPSE reload the first ad, EXPAND_TOP_2_ADS the second.
        switch (displayState) {
            case STATE_EXPAND:
                Log.d(TAG, "Refreshing first ad");
                loadFirstAd(adRequest, true);
                break;
            case STATE_EXPAND_TOP_2_ADS:
                Log.d(TAG, "Refreshing second ad");
                loadSecondAd(adRequest, true);
                break;
            case STATE_COLLAPSE:
                Log.d(TAG, "Refreshing first ad in collapsed state");
                loadFirstAd(adRequest, true);
                break;
            default:
                Log.e(TAG, "Invalid display state: " + displayState);
                break;
        }

    }

    /**
     * INVISIBLE keeps the button's space in the layout; a layout without iv_dow throws inside the
     * try and is only logged.
     */
    @Override
    public void setCloseButtonVisible(boolean isVisible) {
        if (adView == null) return;
        activity.runOnUiThread(() -> {
            try {
                View close = adView.findViewById(R.id.iv_dow);
                close.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
            } catch (Exception exception) {
                Log.e(TAG, "set close button state error:\n" + Arrays.toString(exception.getStackTrace()));
            }
        });
    }

    /**
     * Expanding needs the first ad; collapsing is always allowed. Because renderAd recreates a
     * missing container, this also puts a hidden banner back on screen.
     */
    @Override
    public void setExpand(boolean expand) {
        if (expand) {
            if (!firstAdLoaded) {
                return;
            }
        }
        displayState = expand ? STATE_EXPAND : STATE_COLLAPSE;
        renderAd();
    }


    /**
     * Set whether the close button should be visible or not.
     *
     * @param shouldShow True to show the close button, false otherwise.
     */
    public void setShowCloseButton(boolean shouldShow) {
        // Ignored in the collapsed state, unlike setCloseButtonVisible.
        if (this.displayState == STATE_COLLAPSE) return;

        if (adView == null) return;

        activity.runOnUiThread(() -> {
            try {
                View closeView = adView.findViewById(R.id.iv_dow);
                if (closeView != null) {
                    closeView.setVisibility(shouldShow ? View.VISIBLE : View.INVISIBLE);

                }
            } catch (Exception exception) {
                Log.e(TAG, "Set close button state error: " + exception.getMessage());

            }
        });

    }


    /**
     * Show the banner ad.
     */
    @Override
    public void show() {
        // Each show starts from EXPAND, whatever state the banner was left in.
        if (firstAdLoading || secondAdLoading) {
            Log.e(TAG, "Cannot show ad: Ads are currently loading");
            return;
        }

        if (!firstAdLoaded && !secondAdLoaded) {
            if (callback != null) {
                callback.onAdFailedToShow();
            }
            Log.e(TAG, "No ads available. Make sure to load the ads before showing.");
            return;
        }

        displayState = STATE_EXPAND;
        renderAd();
    }

    /**
     * Takes effect at the next render, when bindCloseButtons reads it.
     */
    @Override
    public void useFakeCollapseButton(boolean activate) {
        fakeCollapseButtonEnabled = activate;
    }


}
