/*
 * Adapts an AdMob banner to the banner chain. The constructor builds and sizes the AdView and
 * routes its load results to the app's listener, logging each event under the ADX network. loadAd
 * sends a plain request and logs it. Clicks and impressions are only logged, not passed on.
 */
package com.facebook.adx.ads.wrapper;

import android.content.Context;
import android.view.View;

import com.facebook.adx.ads.AdListener;
import com.facebook.adx.ads.AdNetwork;
import com.facebook.adx.ads.AdsType;
import com.facebook.adx.ads.From;
import com.facebook.adx.ads.LogAdsEvent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Wraps an AdMob AdView, sized when it is made: a 50 dp banner for SMALL and SIMPLE, else the
 * 250 dp rectangle.
 */
public class AdmobBannerWrapper implements BannerAdWrapper {
    private AdView adView;
    private LogAdsEvent logAdsEvent;

    public AdmobBannerWrapper(Context context, String id, final AdListener adListener, AdSize adSize, int bgColor) {
        logAdsEvent = new LogAdsEvent(context, AdNetwork.ADX, AdsType.BANNER, From.INAPP, id);
        adView = new AdView(context);
        adView.setAdUnitId(id);
        // SMALL and SIMPLE take the 320×50 BANNER. Any other size, such as ICON or LARGER, gets
        // the 300×250 MEDIUM_RECTANGLE.
        adView.setAdSize(adSize == AdSize.SMALL || adSize == AdSize.SIMPLE
                ? com.google.android.gms.ads.AdSize.BANNER : com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);
        adView.setBackgroundColor(bgColor);
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The listener hears of the failure first, so the chain can move on. The SDK's
                // error code is kept only in the log.
                adListener.onAdError();
                logAdsEvent.logError(errorCode);
            }

            @Override
            public void onAdLoaded() {
                adListener.onAdLoaded();
                logAdsEvent.logRequestSuccess();
            }

            @Override
            public void onAdClicked() {
                logAdsEvent.logClick();
            }

            @Override
            public void onAdImpression() {
                logAdsEvent.logImpression();
            }
        });
    }

    /**
     * An AdMob banner takes its size once, in the constructor.
     */
    @Override
    public void setAdsize(AdSize adSize) {
    }

    @Override
    public View getAdView() {
        return adView;
    }

    @Override
    public void loadAd() {
        // The request carries no targeting, and its result arrives later through the SDK listener
        // set in the constructor.
        adView.loadAd(new AdRequest.Builder().build());
        logAdsEvent.logLoad();
    }
}
