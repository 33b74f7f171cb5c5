package com.facebook.adx.ads.wrapper;

import android.view.View;

/**
 * One network's banner: its view goes into the banner container before it loads.
 */
public interface BannerAdWrapper {
    void setAdsize(AdSize adSize);

    View getAdView();

    void loadAd();
}
