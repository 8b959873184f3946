/*
 * Starts the countdown that keeps the close button disabled until it ends.
 */
package com.google.unity.ads;

/**
 * A full-screen native ad whose close button is enabled after a countdown.
 */
public interface INativeFullscreen {

    void startCountdown();
}
