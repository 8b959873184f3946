// Stand-in for the Google Mobile Ads SDK: the ad server is not rebuilt (see README).
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Shows the first image of the ad that its NativeAdView gets.
 */
public class MediaView extends FrameLayout {
    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    /**
     * Only a still of the first image is shown here, whereas the SDK's MediaView draws the media
     * content and plays video when there is some.
     */
    void showImageOf(NativeAd ad) {
        removeAllViews();
        if (ad.getImages() == null || ad.getImages().isEmpty()) return;
        ImageView image = new ImageView(getContext());
        image.setScaleType(scaleType);
        image.setImageDrawable(ad.getImages().get(0).getDrawable());
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
