/*
 * Adapts an AdMob interstitial to the full-screen chain. The SDK listener set in the constructor
 * forwards load, error, open and close to the app's listener and logs each one, while clicks are
 * only logged. Loading is asynchronous, so isAdLoaded asks the SDK instead of keeping a flag.
 */
package com.facebook.adx.ads.wrapper;

import android.content.Context;

import com.facebook.adx.ads.AdListener;
import com.facebook.adx.ads.AdNetwork;
import com.facebook.adx.ads.AdsType;
import com.facebook.adx.ads.From;
import com.facebook.adx.ads.LogAdsEvent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Loads and shows an AdMob interstitial.
 */
public class AdmobInterstitialWrapper implements AdWrapper {
    private InterstitialAd interstitialAd;
    private LogAdsEvent logAdsEvent;

    public AdmobInterstitialWrapper(Context context, final AdListener adListener, String id, From from) {
        logAdsEvent = new LogAdsEvent(context, AdNetwork.ADX, AdsType.FULL, from, id);
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(id);
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                adListener.onAdError();
                logAdsEvent.logError(errorCode);
            }

            @Override
            public void onAdLoaded() {
                adListener.onAdLoaded();
                logAdsEvent.logRequestSuccess();
            }

            @Override
            public void onAdOpened() {
                adListener.onAdOpened();
                // An opened interstitial counts as its impression. showAd logs the open
                // separately, so one showing writes both an open and an impression line.
                logAdsEvent.logImpression();
            }

            @Override
            public void onAdClosed() {
                adListener.onAdClosed();
                logAdsEvent.logClose();
            }

            @Override
            public void onAdClicked() {
                logAdsEvent.logClick();
            }
        });
    }

    @Override
    public void loadAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
        logAdsEvent.logLoad();
    }

    @Override
    public void showAd() {
        // Call this after isAdLoaded returns true. The SDK's opened and closed callbacks then
        // report the showing to the app.
        interstitialAd.show();
        logAdsEvent.logOpen();
    }

    @Override
    public boolean isAdLoaded() {
        return interstitialAd.isLoaded();
    }

    @Override
    public void onDestroy() {
    }
}
