package com.facebook.adx.ads.wrapper;

/**
 * One network's full-screen ad.
 */
public interface AdWrapper {
    void loadAd();

    void showAd();

    boolean isAdLoaded();

    void onDestroy();
}
