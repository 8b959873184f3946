/*
 * Declares a banner tied to a first and a second ad unit id, exposing per-id load flags, expand
 * and close-button state, a display state and a height.
 */
package com.google.unity.ads;

public interface IMultiIdBanner {

    boolean isCloseButtonVisible();

    void setCloseButtonVisible(boolean show);

    boolean isFirstAdLoaded();

    boolean isSecondAdLoaded();

    String getFirstAdUnitId();

    String getSecondAdUnitId();

    boolean canUseFakeCollapseButton();

    void useFakeCollapseButton(boolean can);

    int getDisplayState();

    int getHeight();

    boolean isExpanded();

    void setExpand(boolean expand);
}
