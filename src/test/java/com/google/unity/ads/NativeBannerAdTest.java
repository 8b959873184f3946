/*
 * Drives NativeBannerAd through load, show, collapse, refresh, hide and destroy, checking the
 * inflated layout, the container's gravity and size, the bound ad fields and the exact callback
 * order. Each test serves its own ads under a fresh ad unit id, makes a call, idles the main
 * looper and then reads the content view. loadedBanner clears events after the load, so the
 * assertions that follow it see only later events.
 */
package com.google.unity.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.nativead.NativeAd;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

public class NativeBannerAdTest extends PluginTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Idles before clearing so the onNativeAdLoaded from this load is gone and the ad is ready for
     * show.
     */
    private NativeBannerAd loadedBanner(String adUnitId, String gravity, int width, int height, boolean collapsible, String layout) {
        NativeBannerAd banner = new NativeBannerAd(activity, callback, adUnitId, gravity, width, height, collapsible, layout, 1);
        banner.loadAd(adUnitId, request);
        idle();
        events.clear();
        return banner;
    }

    /**
     * Reads the first child of the content view, so exactly the banner's container must be on
     * screen.
     */
    private FrameLayout.LayoutParams containerParams() {
        return (FrameLayout.LayoutParams) content().getChildAt(0).getLayoutParams();
    }

    @Test
    public void loadReportsLoadedOrNoFillAndDropsALoadWhileOneIsInFlight() {
        String adUnitId = serve(ad("one"), ad("two"));
        NativeBannerAd banner = new NativeBannerAd(activity, callback, adUnitId, "bottom", -1, -1, true, "full", 1);
        banner.loadAd(adUnitId, request);
        // This second loadAd arrives while the first is in flight, and only one onNativeAdLoaded
        // follows, so a load made during another is dropped.
        banner.loadAd(adUnitId, request);
        idle();
        assertEquals(List.of("onNativeAdLoaded"), events);

        String empty = serve();
        // A unit served with no ads ends in onNativeAdFailedToLoad with code 3, "No fill."; events
        // were not cleared, so the first load's event is still listed.
        new NativeBannerAd(activity, callback, empty, "bottom", -1, -1, true, "full", 1).loadAd(empty, request);
        idle();
        assertEquals(List.of("onNativeAdLoaded", "onNativeAdFailedToLoad[LoadAdError{code=3, message='No fill.'}]"), events);
    }

    @Test
    public void showRendersTheLayoutOfItsStateAtItsGravityWithTheAdBound() {
        // Collapsible with layout "center" still shows the expanded layout first; the name only
        // picks the collapsed one.
        NativeBannerAd expanded = loadedBanner(serve(ad("expanded")), "top", -1, -1, true, "center");
        expanded.show();
        idle();
        assertEquals("admob_banner_layout_expanded", layoutShown());
        // Gravity "top" becomes TOP combined with CENTER_HORIZONTAL.
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, containerParams().gravity);
        assertEquals("expanded", headlineShown());
        assertEquals("expanded body", ((TextView) activity.findViewById(R.id.ad_body)).getText().toString());
        assertEquals("Install", ((Button) activity.findViewById(R.id.ad_call_to_action)).getText().toString());
        assertEquals(4.5f, ((RatingBar) activity.findViewById(R.id.rating)).getRating(), 0.01);
        // Show reports the view update, the impression and then the paid value, in that order.
        assertEquals(List.of("onViewUpdated", "onAdImpression", "onPaidEvent[1, 2500, USD]"), events);
        expanded.destroy();
        idle();

        // With collapsible false the banner starts collapsed, in collapsed_banner_layout_ plus the
        // layout name.
        NativeBannerAd collapsed = loadedBanner(serve(ad("collapsed")), "bottom", -1, -1, false, "center");
        collapsed.show();
        idle();
        assertEquals("collapsed_banner_layout_center", layoutShown());

        NativeBannerAd notLoaded = new NativeBannerAd(activity, callback, "none", "bottom", -1, -1, true, "full", 1);
        notLoaded.show();
        // show with no loaded ad only reports onAdFailedToShow.
        assertEquals("onAdFailedToShow", events.get(events.size() - 1));
    }

    @Test
    public void collapseAndExpandChangeTheLayoutAndHeight() {
        // Custom height 150 reads 188 while expanded and exactly 150 once collapsed, whether
        // collapsed by the iv_dow tap or by setExpanded(false).
        NativeBannerAd banner = loadedBanner(serve(ad("ad")), "bottom", -1, 150, true, "compact");
        banner.show();
        idle();
        assertEquals(188, banner.getHeight());

        tap(R.id.iv_dow);
        assertEquals("collapsed_banner_layout_compact", layoutShown());
        assertFalse(banner.getExpanded());
        assertEquals(150, banner.getHeight());

        banner.setExpanded(true);
        idle();
        assertEquals("admob_banner_layout_expanded", layoutShown());
        assertTrue(banner.getExpanded());
        assertEquals(188, banner.getHeight());

        banner.setExpanded(false);
        idle();
        assertEquals("collapsed_banner_layout_compact", layoutShown());
        assertEquals(150, banner.getHeight());
    }

    @Test
    public void closeButtonVisibility() {
        NativeBannerAd banner = loadedBanner(serve(ad("ad")), "bottom", -1, -1, true, "full");
        // The close button only counts as visible once the banner is shown.
        assertFalse(banner.isCloseButtonVisible());
        banner.show();
        idle();
        assertTrue(banner.isCloseButtonVisible());
        banner.setCloseButtonVisible(false);
        idle();
        assertFalse(banner.isCloseButtonVisible());
        banner.setCloseButtonVisible(true);
        idle();
        assertTrue(banner.isCloseButtonVisible());
    }

    @Test
    public void refreshRendersTheNextAdOnlyWhileShown() {
        // The load takes the first ad and each refresh the next one.
        String adUnitId = serve(ad("first"), ad("second"), ad("third"));
        NativeBannerAd banner = loadedBanner(adUnitId, "bottom", -1, -1, true, "full");
        banner.show();
        idle();
        banner.refreshAd(adUnitId, request);
        idle();
        assertEquals("second", headlineShown());
        assertTrue(events.contains("onRefresh[" + adUnitId + "]"));

        banner.hide();
        idle();
        events.clear();
        // While hidden, a refresh changes nothing and reports nothing, so "second" is still the ad
        // when shown again.
        banner.refreshAd(adUnitId, request);
        idle();
        assertEquals(List.of(), events);

        banner.show();
        idle();
        assertEquals("second", headlineShown());
        String empty = serve();
        // A refresh from a unit with nothing served ends in onRefreshFailed with the no-fill
        // error.
        banner.refreshAd(empty, request);
        idle();
        assertEquals("onRefreshFailed[LoadAdError{code=3, message='No fill.'}]", events.get(events.size() - 1));
    }

    @Test
    public void hideKeepsTheAdDestroyReleasesItAndTapsAreReported() {
        NativeBannerAd banner = loadedBanner(serve(ad("ad")), "bottom", -1, -1, true, "full");
        banner.show();
        idle();
        tap(R.id.ad_headline);
        // A tap on the headline adds onAdClicked then onAdOpened after the show events.
        assertEquals(List.of("onViewUpdated", "onAdImpression", "onPaidEvent[1, 2500, USD]", "onAdClicked", "onAdOpened"), events);

        events.clear();
        banner.hide();
        idle();
        assertEquals(0, content().getChildCount());
        assertFalse(banner.isVisible());
        // hide removes the container and reports onViewUpdated then onAdClosed; setExpanded while
        // hidden must not bring it back.
        assertEquals(List.of("onViewUpdated", "onAdClosed"), events);
        banner.setExpanded(true);
        idle();
        assertEquals(0, content().getChildCount());

        // The ad survives hide, so show renders it again without a new load.
        banner.show();
        idle();
        assertEquals("ad", headlineShown());

        events.clear();
        banner.destroy();
        idle();
        assertEquals(0, content().getChildCount());
        // destroy reports only onAdDestroyed; afterwards setExpanded puts nothing on screen and
        // show reports onAdFailedToShow.
        assertEquals(List.of("onAdDestroyed"), events);
        banner.setExpanded(false);
        idle();
        assertEquals(0, content().getChildCount());
        banner.show();
        assertEquals("onAdFailedToShow", events.get(events.size() - 1));
    }

    @Test
    public void expandedBannerGetsABlurredBackgroundAndAUriIconThroughGlide() throws Exception {
        File png = folder.newFile("ad.png");
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri uri = Uri.fromFile(png);
        // Icon and image carry only the file Uri, no drawable, so both ImageViews get theirs by
        // loading the file, which finishes after the idle; waitFor polls until both are set.
        NativeAd ad = new NativeAd("ad", "body", "Install", null, null, null, new NativeAd.Image(null, uri),
                List.of(new NativeAd.Image(null, uri)), new MediaContent(2f, false, 0), null);
        NativeBannerAd banner = loadedBanner(serve(ad), "bottom", -1, -1, true, "full");
        banner.show();
        idle();
        ImageView background = activity.findViewById(R.id.background);
        ImageView icon = activity.findViewById(R.id.ad_app_icon);
        assertTrue(waitFor(() -> background.getDrawable() != null && icon.getDrawable() != null));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeHeightIsTheStripHeightLaidOut() {
        NativeBannerAd banner = loadedBanner(serve(ad("ad")), "bottom", -1, -1, true, "full");
        banner.show();
        idle();
        // In landscape even a collapsible banner shows the collapsed layout, and getHeight equals
        // the container's laid-out height.
        assertEquals("collapsed_banner_layout_full", layoutShown());
        assertEquals(containerParams().height, banner.getHeight());
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp-xxhdpi")
    public void sizesFollowTheReferenceScreens() {
        // 1440 x 2400 px at density 3: 800 dp tall, so the larger shares apply.
        NativeBannerAd banner = loadedBanner(serve(ad("ad")), "bottom", 540, -1, true, "full");
        banner.show();
        idle();
        // With width 540 on this 1440 x 2400 px screen the container is 720 x 1080 px expanded and
        // 264 px tall collapsed.
        assertEquals(720, containerParams().width);
        assertEquals(1080, containerParams().height);
        banner.setExpanded(false);
        idle();
        assertEquals(264, containerParams().height);
        banner.destroy();
        idle();

        // A width of 299 comes out as MATCH_PARENT, and custom height 150 as 187 px.
        NativeBannerAd custom = loadedBanner(serve(ad("ad")), "bottom", 299, 150, false, "full");
        custom.show();
        idle();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, containerParams().width);
        assertEquals(187, containerParams().height);
        custom.destroy();
        idle();

        NativeBannerAd wrap = loadedBanner(serve(ad("ad")), "bottom", ViewGroup.LayoutParams.WRAP_CONTENT, 100, false, "full");
        wrap.show();
        idle();
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, containerParams().width);
        // WRAP_CONTENT passes through unchanged; custom height 100 gives 264 px, the same as the
        // default collapsed height above.
        assertEquals(264, containerParams().height);
    }
}
