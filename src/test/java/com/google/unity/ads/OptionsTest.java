/*
 * Checks, under Robolectric, how BannerOption turns position names into Android Gravity flags, and
 * how BannerOption and NativeImmersiveOptions treat AdChoices positions, where anything outside 0
 * to 4 becomes ADCHOICES_TOP_LEFT.
 */
package com.google.unity.ads;

import static org.junit.Assert.assertEquals;

import android.view.Gravity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

    @Test
    public void gravityStrings() {
        // An unknown name, here "elsewhere", is expected to give the same bottom, horizontally
        // centred value as "bottom".
        Map<String, Integer> gravities = Map.of(
                "top", Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                "center", Gravity.CENTER,
                "center-horizontal", Gravity.CENTER_HORIZONTAL,
                "center-vertical", Gravity.CENTER_VERTICAL,
                "right", Gravity.RIGHT,
                "left", Gravity.LEFT,
                "bottom", Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                "elsewhere", Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        gravities.forEach((name, gravity) -> assertEquals(name, (int) gravity, BannerOption.getGravity(name)));
    }

    @Test
    public void adChoicesPositionsOutsideZeroToFourFallBackToTopLeft() {
        // -1 and 5 lie just outside the range and expect top left, while 0 and 4 test both ends,
        // which pass through unchanged.
        for (int position : new int[]{-1, 0, 3, 4, 5}) {
            int expected = position < 0 || position > 4 ? MobileNativeAds.ADCHOICES_TOP_LEFT : position;
            assertEquals(expected, new BannerOption(Gravity.TOP, -1, true, "", position).getAdInfoPos());
            assertEquals(expected, new NativeImmersiveOptions(position).getAdChoicePosition());
        }
    }
}
