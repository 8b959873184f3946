/*
 * Small helper bound to one activity: it reads the current screen orientation and turns on
 * hardware acceleration for the activity's window.
 */
package com.google.unity.ads;

import android.app.Activity;
import android.view.WindowManager;

import com.google.android.gms.ads.nativead.NativeAdOptions;

public class MobileNativeAds {
    public static final String TAG = "Unity-MobileNativeAds";
    public static final int ADCHOICES_TOP_LEFT = NativeAdOptions.ADCHOICES_TOP_LEFT;
    public static final int ADCHOICES_TOP_RIGHT = NativeAdOptions.ADCHOICES_TOP_RIGHT;
    public static final int ADCHOICES_BOTTOM_RIGHT = NativeAdOptions.ADCHOICES_BOTTOM_RIGHT;
    public static final int ADCHOICES_BOTTOM_LEFT = NativeAdOptions.ADCHOICES_BOTTOM_LEFT;
    private final Activity activity;

    public MobileNativeAds(Activity activity) {
        this.activity = activity;
    }

    /**
     * Gives one of the Configuration.ORIENTATION_* values, the same lookup BaseNativeAd makes once
     * in its constructor.
     */
    public static int getOrientation(Activity activity) {
        return activity.getResources().getConfiguration().orientation;
    }

    /**
     * The window flag is set through runOnUiThread, so when this is called off the UI thread it
     * takes effect after the method has returned.
     */
    public void setHardwareAccelerated() {
        activity.runOnUiThread(() -> {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        });
    }
}
