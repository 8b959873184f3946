/*
 * Names the chosen immersive layout and pauses or restarts the refresh timer; resume takes the ad
 * unit id and request for the loads that follow.
 */
package com.google.unity.ads;

import com.google.android.gms.ads.AdRequest;

/**
 * A native ad placed by layout name, whose automatic refresh can be paused and resumed.
 */
public interface INativeImmersive {

    String getLayout();

    void pauseRefresh();

    void resumeRefresh(String adUnitId, AdRequest adRequest);
}
