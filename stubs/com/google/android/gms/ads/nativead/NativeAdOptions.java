// Stand-in for the Google Mobile Ads SDK: the ad server is not rebuilt (see README).
package com.google.android.gms.ads.nativead;

/**
 * Options for a native ad request. The ad server that would act on them is not rebuilt.
 */
public class NativeAdOptions {
    public static final int ADCHOICES_TOP_LEFT = 0;
    public static final int ADCHOICES_TOP_RIGHT = 1;
    public static final int ADCHOICES_BOTTOM_RIGHT = 2;
    public static final int ADCHOICES_BOTTOM_LEFT = 3;

    public static class Builder {
        public Builder setRequestCustomMuteThisAd(boolean request) {
            return this;
        }

        public Builder setAdChoicesPlacement(int placement) {
            return this;
        }

        /**
         * Both settings are discarded here, whereas the SDK's options carry them to the loader.
         */
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
