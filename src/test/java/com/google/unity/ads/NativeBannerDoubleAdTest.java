/*
 * Exercises NativeBannerDoubleAd, which loads two ad units as one banner and steps through a
 * display state. State 0 shows the first ad expanded, 1 the second expanded and 2 the first
 * collapsed, and one more step hides the banner. loadedBanner serves two ads per unit so
 * refreshAds has a next one, keeps both ids in fields for the refresh checks and leaves events
 * uncleared.
 */
package com.google.unity.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

public class NativeBannerDoubleAdTest extends PluginTestBase {
    private String first;
    private String second;

    private NativeBannerDoubleAd loadedBanner(int customHeight) {
        first = serve(ad("first"), ad("first again"));
        second = serve(ad("second"), ad("second again"));
        NativeBannerDoubleAd banner = new NativeBannerDoubleAd(activity, callback, "bottom", customHeight, "center", 1);
        banner.loadAds(first, second, request);
        idle();
        return banner;
    }

    @Test
    public void collapseButtonStepsThroughBothAdsThenCollapsesThenHides() {
        NativeBannerDoubleAd banner = loadedBanner(-1);
        // One onNativeAdLoaded stands for both units.
        assertEquals(List.of("onNativeAdLoaded"), events);
        banner.show();
        idle();
        assertEquals(0, banner.getDisplayState());
        assertEquals("admob_banner_layout_expanded", layoutShown());
        assertEquals("first", headlineShown());

        tap(R.id.iv_dow);
        assertEquals(1, banner.getDisplayState());
        assertEquals("second", headlineShown());

        tap(R.id.iv_dow);
        assertEquals(2, banner.getDisplayState());
        assertEquals("collapsed_banner_layout_center", layoutShown());
        assertEquals("first", headlineShown());

        tap(R.id.iv_dow);
        assertFalse(banner.isVisible());
        assertNull(layoutShown());
    }

    @Test
    public void fakeCollapseButtonAndAClickOnTheFirstAdStepToo() {
        NativeBannerDoubleAd banner = loadedBanner(-1);
        // With the fake collapse button, iv_dow_2 is visible and takes the taps while iv_dow stops
        // being clickable.
        banner.useFakeCollapseButton(true);
        banner.show();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_dow_2).getVisibility());
        assertFalse(activity.findViewById(R.id.iv_dow).isClickable());
        tap(R.id.iv_dow_2);
        assertEquals(1, banner.getDisplayState());

        // setExpand(true) goes back to state 0, so the headline tap lands on the first ad; that
        // click both reports onAdClicked and steps to state 1.
        banner.setExpand(true);
        idle();
        tap(R.id.ad_headline);
        assertEquals(1, banner.getDisplayState());
        assertTrue(events.contains("onAdClicked"));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeHeightIsTheStripHeightLaidOut() {
        NativeBannerDoubleAd banner = loadedBanner(-1);
        banner.show();
        idle();
        assertEquals("collapsed_banner_layout_center", layoutShown());
        // As with the single banner, landscape shows the collapsed layout and getHeight equals the
        // laid-out height.
        assertEquals(content().getChildAt(0).getLayoutParams().height, banner.getHeight());
    }

    @Test
    public void aFailedLoadIsReported() {
        String empty = serve();
        NativeBannerDoubleAd banner = new NativeBannerDoubleAd(activity, callback, "top", -1, "full", 1);
        // The first unit fills and the second does not, and the pair reports a single
        // onNativeAdFailedToLoad with no onNativeAdLoaded.
        banner.loadAds(serve(ad("first")), empty, request);
        idle();
        assertEquals(List.of("onNativeAdFailedToLoad[LoadAdError{code=3, message='No fill.'}]"), events);
    }

    @Test
    public void expandStateHeightRefreshHideAndDestroy() {
        NativeBannerDoubleAd banner = loadedBanner(150);
        // setExpand(false) on a loaded banner that was never shown makes it visible in state 2 at
        // the custom height 150; setExpand(true) then gives state 0 at 188.
        banner.setExpand(false);
        idle();
        assertTrue(banner.isVisible());
        assertEquals(2, banner.getDisplayState());
        assertEquals(150, banner.getHeight());
        banner.setExpand(true);
        idle();
        assertEquals(0, banner.getDisplayState());
        assertEquals(188, banner.getHeight());

        events.clear();
        // refreshAds reloads whichever unit is displayed: in state 0 the first ("first again"),
        // and after one tap, in state 1, the second ("second again"), each with its own onRefresh.
        banner.refreshAds(request);
        idle();
        assertEquals("first again", headlineShown());
        assertTrue(events.contains("onRefresh[" + first + "]"));
        tap(R.id.iv_dow);
        banner.refreshAds(request);
        idle();
        assertEquals("second again", headlineShown());
        assertTrue(events.contains("onRefresh[" + second + "]"));

        events.clear();
        banner.hide();
        idle();
        // Once hidden, the banner reports height 0.
        assertEquals(0, banner.getHeight());
        assertEquals(List.of("onViewUpdated", "onAdClosed"), events);
        banner.destroy();
        assertEquals("onAdDestroyed", events.get(events.size() - 1));
        // After destroy, show only reports onAdFailedToShow.
        banner.show();
        assertEquals("onAdFailedToShow", events.get(events.size() - 1));
    }
}
