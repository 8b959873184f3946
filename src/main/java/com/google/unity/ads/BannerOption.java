/*
 * Holds the placement and look of one native banner: gravity and ad-choices corner are fixed at
 * construction, while size, layout name, the collapsible flag and the secondary collapse-button
 * flag can be changed later through setters. The string constructor turns a position name into an
 * Android gravity with getGravity(String), and every constructor ends in the six-argument one, so
 * the ad-choices position always passes through validateAdInfoPos.
 */
package com.google.unity.ads;

import android.util.Log;
import android.view.Gravity;

import com.google.android.gms.ads.nativead.NativeAdOptions;

public class BannerOption {

    /**
     * Copies of the SDK's ad-choices corner constants; NativeBannerAd passes the value from
     * getAdInfoPos to NativeAdOptions as the placement.
     */
    public static final int ADCHOICES_TOP_LEFT = NativeAdOptions.ADCHOICES_TOP_LEFT;
    public static final int ADCHOICES_TOP_RIGHT = NativeAdOptions.ADCHOICES_TOP_RIGHT;
    public static final int ADCHOICES_BOTTOM_RIGHT = NativeAdOptions.ADCHOICES_BOTTOM_RIGHT;
    public static final int ADCHOICES_BOTTOM_LEFT = NativeAdOptions.ADCHOICES_BOTTOM_LEFT;

    private boolean isCollapsible = true;
    private final int gravity;
    private final int adInfoPos;
    /**
     * -1 means no custom size; NativeBannerAd treats a width below 300 as full width and a height
     * of 100 or less as a share of the screen height.
     */
    private int customHeight = -1;
    private int customWidth = -1;
    private String layout = "";
    private boolean canUseSecondaryCollapseButton = false;

    public int getGravity() {
        return gravity;
    }

    public BannerOption() {
        // Defaults: bottom-centred, no custom width or height, collapsible, a layout name matching
        // neither "center" nor "compact" (so the full collapsed layout is used), and ad choices at
        // top-left.
        this(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, -1, -1, true, "", ADCHOICES_TOP_LEFT);
    }

    public BannerOption(int gravity, int customWidth, int customHeight, boolean isCollapsible, String layout, int adInfoPos) {
        this.gravity = gravity;
        this.adInfoPos = validateAdInfoPos(adInfoPos);
        this.customWidth = customWidth;
        this.customHeight = customHeight;
        this.isCollapsible = isCollapsible;

        this.layout = layout;
    }

    public BannerOption(int gravity, int customHeight, boolean isCollapsible, String layout, int adInfoPos) {
        // Width is left at -1, so the banner spans its parent's width.
        this(gravity, -1, customHeight, isCollapsible, layout, adInfoPos);
    }

    public BannerOption(String gravity, int customWidth, int customHeight, boolean isCollapsible, String layout, int adInfoPos) {
        this(getGravity(gravity), customWidth, customHeight, isCollapsible, layout, adInfoPos);
    }

    /**
     * Matching is case-sensitive, and anything unrecognised, such as "Top" or "bottom-left", falls
     * back to bottom-centre; a null name throws NullPointerException from the string switch.
     */
    public static int getGravity(String gravityString) {
        switch (gravityString) {
            case "top":
                return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            case "center":
                return Gravity.CENTER;
            case "center-horizontal":
                return Gravity.CENTER_HORIZONTAL;
            case "center-vertical":
                return Gravity.CENTER_VERTICAL;
            case "right":
                return Gravity.RIGHT;
            case "left":
                return Gravity.LEFT;
            case "bottom":
            default:
                return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }
    }

    /**
     * Out-of-range values are replaced rather than rejected: any value below ADCHOICES_TOP_LEFT or
     * above 4 becomes ADCHOICES_TOP_LEFT.
     */
    private int validateAdInfoPos(int adInfoPos) {

        if (adInfoPos < ADCHOICES_TOP_LEFT || adInfoPos > 4) {
            adInfoPos = ADCHOICES_TOP_LEFT;
        }

        return adInfoPos;
    }

    public int getAdInfoPos() {
        return adInfoPos;
    }

    public boolean getCanUseSecondaryCollapseButton() {
        return canUseSecondaryCollapseButton;
    }

    public int getCustomHeight() {
        return customHeight;
    }

    public int getCustomWidth() {
        return customWidth;
    }

    public String getLayout() {
        return layout;
    }

    public boolean isCollapsible() {
        return isCollapsible;
    }

    public void setCanUseSecondaryCollapseButton(boolean canUseSecondaryCollapseButton) {
        Log.d("Unity-NativeBannerAd", "Use f button: " + canUseSecondaryCollapseButton);
        this.canUseSecondaryCollapseButton = canUseSecondaryCollapseButton;
    }

    public void setCollapsible(boolean collapsible) {
        isCollapsible = collapsible;
    }

    public void setCustomHeight(int customHeight) {
        this.customHeight = customHeight;
    }

    public void setCustomWidth(int customWidth) {
        this.customWidth = customWidth;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    @Override
    public String toString() {
        return "BannerOption{" +
                "isCollapsible=" + isCollapsible +
                ", gravity=" + gravity +
                ", adInfoPos=" + adInfoPos +
                ", customHeight=" + customHeight +
                ", customWidth=" + customWidth +
                ", layout='" + layout + '\'' +
                '}';
    }

}
