/*
 * Contract for a banner's expanded state and close-button visibility; in the tests, setExpanded
 * swaps the expanded and collapsed layouts and changes the height.
 */
package com.google.unity.ads;

/**
 * A single native banner that can be expanded or collapsed, with a close button.
 */
public interface INativeBanner {

    boolean getExpanded();

    boolean isCloseButtonVisible();

    void setCloseButtonVisible(boolean show);

    void setExpanded(boolean expanded);
}
