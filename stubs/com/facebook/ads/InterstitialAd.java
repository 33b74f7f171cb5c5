// Stand-in for Audience Network's InterstitialAd (the SDK is not served): never loaded, every load fails with no fill, posted to the main thread.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    public InterstitialAd(Context context, String placementId) {
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    /**
     * Audience Network requests an ad here; this stub always posts NO_FILL instead, and isAdLoaded
     * and show always return false.
     */
    public void loadAd(InterstitialLoadAdConfig config) {
        AdError.postNoFill(this, config.adListener);
    }

    public boolean show() {
        return false;
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void destroy() {
    }

    public static class InterstitialAdLoadConfigBuilder {
        private InterstitialAdListener adListener;

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(adListener);
        }
    }

    public static class InterstitialLoadAdConfig {
        private final InterstitialAdListener adListener;

        private InterstitialLoadAdConfig(InterstitialAdListener adListener) {
            this.adListener = adListener;
        }
    }
}
