package com.facebook.adx.ads.view;

/**
 * A layout whose close button waits for a countdown once the ad is filled in.
 */
public interface Countdown {
    void startCountdown();
}
