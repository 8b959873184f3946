// Stand-in for the Google Mobile Ads SDK: the ad server is not rebuilt (see README).
package com.google.android.gms.ads;

/**
 * A request for an ad. The Unity side builds it and hands it to the load calls.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            // Empty here, whereas the SDK's request carries targeting such as keywords.
            return new AdRequest();
        }
    }
}
