package net.fenvaro.android.xmlparser;

/**
 * Hears what happens to a banner that BannerAds loads; onAdFailedToLoad comes only after the last
 * ad unit failed.
 */
public interface BannerListener {
    void onAdClosed();

    void onAdFailedToLoad();

    void onAdLeftApplication();

    void onAdOpened();

    void onAdLoaded();

    void onAdImpression();

    void onAdClicked();
}
