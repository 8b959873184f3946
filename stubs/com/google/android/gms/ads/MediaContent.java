// Stand-in for the Google Mobile Ads SDK: the ad server is not rebuilt (see README).
package com.google.android.gms.ads;

/**
 * Shape of an ad's main media. The aspect ratio is width over height.
 */
public class MediaContent {
    private final float aspectRatio;
    private final boolean hasVideoContent;
    private final float duration;

    public MediaContent(float aspectRatio, boolean hasVideoContent, float duration) {
        this.aspectRatio = aspectRatio;
        this.hasVideoContent = hasVideoContent;
        this.duration = duration;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public boolean hasVideoContent() {
        return hasVideoContent;
    }

    public float getDuration() {
        return duration;
    }
}
