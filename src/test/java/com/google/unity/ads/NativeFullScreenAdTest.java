/*
 * Exercises NativeFullScreenAd: show with a countdown, dismissal by the close button, the skip
 * option, the landscape layout choice and the capped show delay. loaded serves one ad with the
 * given media under a fresh id, builds the seven-argument form with close position "top_right" and
 * loads it.
 */
package com.google.unity.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.MediaContent;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

public class NativeFullScreenAdTest extends PluginTestBase {

    private NativeFullScreenAd loaded(boolean skipCountdown, String layoutName, MediaContent media) {
        String adUnitId = serve(ad("full screen", null, media));
        NativeFullScreenAd ad = new NativeFullScreenAd(activity, callback, adUnitId, skipCountdown, "top_right", 1, layoutName);
        ad.loadAd(adUnitId, request);
        idle();
        return ad;
    }

    @Test
    public void showCountsDownThenTheCloseButtonDismisses() throws Exception {
        NativeFullScreenAd ad = loaded(false, "", new MediaContent(1f, false, 0));
        ad.show();
        idle();
        assertTrue(ad.isVisible());
        assertEquals("fullscreen_native_ad_layout", layoutShown());
        assertEquals("full screen", headlineShown());
        // The 4.5 rating is shown with two decimals.
        assertEquals("4.50", ((TextView) activity.findViewById(R.id.ad_rating_text)).getText().toString());
        assertTrue(events.contains("onAdOpened"));
        View close = activity.findViewById(R.id.close_button_container);
        TextView countdown = activity.findViewById(R.id.countdown_text);
        // The close button starts disabled; waitFor polls until the countdown enables it, and the
        // label then reads "X".
        assertFalse(close.isEnabled());

        assertTrue(waitFor(close::isEnabled));
        assertEquals("X", countdown.getText().toString());
        close.performClick();
        assertFalse(ad.isVisible());
        assertEquals(0, content().getChildCount());
        assertEquals("onAdClosed", events.get(events.size() - 1));
        // Dismissing uses the ad up: isAdAvailable turns false and another show only reports
        // onAdFailedToShow.
        assertFalse(ad.isAdAvailable());
        ad.show();
        assertEquals("onAdFailedToShow", events.get(events.size() - 1));
    }

    @Test
    public void skippedCountdownHidesTheCloseButtonAndShowNeedsAnAd() {
        NativeFullScreenAd ad = loaded(true, "", null);
        ad.show();
        idle();
        // With skipCountdown the close button container is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.close_button_container).getVisibility());

        // The three-argument constructor gives an ad that, never loaded, fails to show.
        new NativeFullScreenAd(activity, callback, "none").show();
        assertEquals("onAdFailedToShow", events.get(events.size() - 1));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeLayoutFollowsTheNameElseTheMediaShape() {
        // A known name decides regardless of media: landscape_1 full, landscape_2 portrait,
        // landscape_3 square. Otherwise the media decides: aspect 0.5 or 0.5625 gives portrait,
        // 0.8 or 1.78 square, no media square.
        List<Object[]> cases = List.of(
                new Object[]{"landscape_1", new MediaContent(0.5f, false, 0), "fullscreen_native_ad_layout_landscape_media_full"},
                new Object[]{"landscape_2", null, "fullscreen_native_ad_layout_landscape_media_portrait"},
                new Object[]{"landscape_3", new MediaContent(0.5f, false, 0), "fullscreen_native_ad_layout_landscape_media_square"},
                new Object[]{"", null, "fullscreen_native_ad_layout_landscape_media_square"},
                new Object[]{"", new MediaContent(0.5625f, false, 0), "fullscreen_native_ad_layout_landscape_media_portrait"},
                new Object[]{"", new MediaContent(1.78f, false, 0), "fullscreen_native_ad_layout_landscape_media_square"},
                new Object[]{"", new MediaContent(0.5f, true, 10), "fullscreen_native_ad_layout_landscape_media_portrait"},
                new Object[]{"other", new MediaContent(0.8f, true, 10), "fullscreen_native_ad_layout_landscape_media_square"});
        for (Object[] c : cases) {
            NativeFullScreenAd ad = loaded(true, (String) c[0], (MediaContent) c[1]);
            ad.show();
            idle();
            assertEquals(c[0] + " " + c[1], c[2], layoutShown());
            // Hiding before the next case leaves that case's layout the only one on screen.
            ad.hide();
        }
    }

    @Test
    public void showDelayIsCappedAtThreeSeconds() throws Exception {
        NativeFullScreenAd ad = loaded(true, "", null);
        long start = System.currentTimeMillis();
        // The test requires a requested 60 s delay to be capped at 3000 ms: the ad must appear no
        // sooner than 3 s, yet within waitFor's polling.
        ad.showDelay(60_000);
        assertTrue(waitFor(ad::isVisible));
        assertTrue(System.currentTimeMillis() - start >= 3000);
    }
}
