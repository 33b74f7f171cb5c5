package net.fenvaro.android.xmlparser;

import com.google.android.gms.ads.InterstitialAd;

/**
 * Hears what happens to the interstitials that InterstitialAds loads. Every callback is optional.
 */
public abstract class InterstitialListener {
    /**
     * Called with each new attempt object, fallbacks included, before it is requested.
     */
    public void onInterstitialCreated(InterstitialAd interstitialAd) {
    }

    public void onAdClosed() {
    }

    /**
     * Called only after the last ad unit failed.
     */
    public void onAdFailedToLoad() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdImpression() {
    }

    public void onAdClicked() {
    }
}
