/*
 * Exercises NativeImmersiveAd placement, refresh and layout choice. The ad is placed by its
 * centre: the container's left and top margins are the centre minus half the width and height, and
 * the size is used as given. assertPlaced compares all four values in one list, so a failure shows
 * them together.
 */
package com.google.unity.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import org.junit.Test;

import java.time.Duration;
import java.util.List;
import java.util.Map;

public class NativeImmersiveAdTest extends PluginTestBase {

    private FrameLayout.LayoutParams placement() {
        return (FrameLayout.LayoutParams) content().getChildAt(0).getLayoutParams();
    }

    private void assertPlaced(int left, int top, int width, int height) {
        FrameLayout.LayoutParams params = placement();
        assertEquals(List.of(left, top, width, height), List.of(params.leftMargin, params.topMargin, params.width, params.height));
    }

    @Test
    public void showPlacesTheNamedLayoutByItsCentreAndMovesIt() {
        String adUnitId = serve(ad("immersive"), ad("again"));
        // Centre 200,300 and size 301 x 250: left is 200 - 150 = 50, half of 301 rounding down,
        // and top is 300 - 125 = 175.
        NativeImmersiveAd ad = new NativeImmersiveAd(activity, callback, 200, 300, 301, 250, 1, "small");
        ad.loadAd(adUnitId, request);
        idle();
        ad.show("h256");
        idle();
        assertEquals("immersive_layout_h256", layoutShown());
        assertEquals("immersive", headlineShown());
        assertPlaced(50, 175, 301, 250);

        // The two-argument form moves only the centre, to 100,100, giving -50,-25; negative
        // margins are kept.
        ad.updatePosition(100, 100);
        idle();
        assertPlaced(-50, -25, 301, 250);

        ad.hide();
        idle();
        assertFalse(ad.isShowing());
        // Centre 300,200 with 600 x 100 gives 0,150, and the layout switches to w600 as it shows.
        ad.updatePositionAndShow("w600", 300, 200, 600, 100);
        idle();
        assertEquals("immersive_layout_w600", layoutShown());
        assertPlaced(0, 150, 600, 100);

        ad.destroy();
        idle();
        assertEquals(0, content().getChildCount());
        assertEquals("onAdDestroyed", events.get(events.size() - 1));
    }

    @Test
    public void refreshIntervalRendersTheNextAdUntilPaused() {
        String adUnitId = serve(ad("first"), ad("second"), ad("third"), ad("fourth"));
        NativeImmersiveOptions options = new NativeImmersiveOptions(1);
        // With an interval of 1.5 s, the second ad shows after 1500 ms of looper time.
        options.setRefreshInterval(1.5f);
        NativeImmersiveAd ad = new NativeImmersiveAd(activity, callback, options);
        ad.loadAd(adUnitId, request);
        idle();
        ad.show("large");
        idle();
        idleFor(Duration.ofMillis(1500));
        idle();
        assertEquals("second", headlineShown());

        // While paused, 3 s pass with no change; resume restarts the timer, and 1500 ms later the
        // third ad shows.
        ad.pauseRefresh();
        idleFor(Duration.ofSeconds(3));
        idle();
        assertEquals("second", headlineShown());
        ad.resumeRefresh(adUnitId, request);
        idleFor(Duration.ofMillis(1500));
        idle();
        assertEquals("third", headlineShown());

        ad.hide();
        idle();
        // Resuming while hidden does not show the ad again.
        ad.resumeRefresh(adUnitId, request);
        idleFor(Duration.ofMillis(1500));
        idle();
        assertFalse(ad.isShowing());
    }

    @Test
    public void layoutNamesAndTheirFallback() {
        // "pubscale" shares the small layout, and both the empty name and unknown names fall back
        // to large.
        Map<String, String> layouts = Map.ofEntries(Map.entry("small", "small"), Map.entry("pubscale", "small"),
                Map.entry("large", "large"), Map.entry("", "large"), Map.entry("unknown", "large"),
                Map.entry("xlarge", "xlarge"), Map.entry("w300", "w300"), Map.entry("w600", "w600"),
                Map.entry("h216", "h216"), Map.entry("h256", "h256"), Map.entry("h464", "h464"),
                Map.entry("h640", "h640"), Map.entry("652x702", "652x702"), Map.entry("304x348", "304x348"));
        String adUnitId = serve(ad("ad"));
        NativeImmersiveAd ad = new NativeImmersiveAd(activity, callback, 100, 100, 200, 200, 0, "");
        ad.loadAd(adUnitId, request);
        idle();
        for (Map.Entry<String, String> layout : layouts.entrySet()) {
            ad.show(layout.getKey());
            idle();
            assertEquals(layout.getKey(), "immersive_layout_" + layout.getValue(), layoutShown());
            // getLayout returns the name as passed, not the layout it resolved to: "unknown", not
            // "large".
            assertEquals(layout.getKey(), ad.getLayout());
        }
        // Repeated show calls with new names leave the ad visible.
        assertTrue(ad.isVisible());
    }
}
