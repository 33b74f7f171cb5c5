package com.facebook.adx.ads;

/**
 * What a network wrapper tells the container that drives it.
 */
public interface AdListener {
    void onAdLoaded();

    void onAdError();

    void onAdOpened();

    void onAdClosed();
}
