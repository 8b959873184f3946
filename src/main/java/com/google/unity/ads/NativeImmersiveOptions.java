/*
 * Holds the layout names accepted by the immersive native ad, the AdChoices placement passed to
 * the ad loader and the refresh interval in seconds, where zero or less means no timed refresh.
 */
package com.google.unity.ads;

public class NativeImmersiveOptions {
    public static final String LAYOUT_SMALL = "small";
    public static final String LAYOUT_LARGE = "large";
    public static final String LAYOUT_XLARGE = "xlarge";
    public static final String LAYOUT_W300 = "w300";
    public static final String LAYOUT_W600 = "w600";
    public static final String LAYOUT_H216 = "h216";
    public static final String LAYOUT_H256 = "h256";
    public static final String LAYOUT_H464 = "h464";
    public static final String LAYOUT_H640 = "h640";

    private final int adChoicePosition;
    private float refreshInterval = 0;

    public NativeImmersiveOptions(int adChoicePosition) {
        this.adChoicePosition = adChoicePosition;
    }

    public int getAdChoicePosition() {
        // Values outside 0 to 4 fall back to 0, e.g. 7 or -1 both return 0.
        if (adChoicePosition < 0 || adChoicePosition > 4) {
            return 0;
        }

        return adChoicePosition;
    }

    public float getRefreshInterval() {
        return refreshInterval;
    }

    /**
     * Read when each successful load schedules its refresh, so a change applies from the next
     * load.
     */
    public void setRefreshInterval(float refreshInterval) {
        this.refreshInterval = refreshInterval;
    }
}
