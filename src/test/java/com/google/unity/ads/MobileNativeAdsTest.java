/*
 * Checks that setHardwareAccelerated sets the window's hardware-acceleration flag and that
 * getOrientation follows the current configuration.
 */
package com.google.unity.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.res.Configuration;
import android.view.WindowManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MobileNativeAdsTest extends PluginTestBase {

    @Test
    public void hardwareAccelerationAndTheCurrentOrientation() {
        new MobileNativeAds(activity).setHardwareAccelerated();
        // The flag is only checked after the main looper drains, so a posted change is counted.
        idle();
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        assertEquals(Configuration.ORIENTATION_PORTRAIT, MobileNativeAds.getOrientation(activity));
        // "+land" adds landscape to the running configuration, and getOrientation reflects it on
        // the same activity.
        RuntimeEnvironment.setQualifiers("+land");
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, MobileNativeAds.getOrientation(activity));
    }
}
