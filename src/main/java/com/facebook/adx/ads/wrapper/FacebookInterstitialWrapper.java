/*
 * Wraps one Audience Network interstitial for a unit id and placement source and reports its
 * lifecycle to an optional AdListener and to LogAdsEvent. The expected order is loadAd, then
 * waiting for onAdLoaded or for isAdLoaded to return true, then showAd, and finally onDestroy to
 * release the ad. The callbacks are this class's own listener methods, each of which checks the
 * app listener for null before forwarding.
 */
package com.facebook.adx.ads.wrapper;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.adx.ads.AdListener;
import com.facebook.adx.ads.AdNetwork;
import com.facebook.adx.ads.AdsType;
import com.facebook.adx.ads.AdsUtils;
import com.facebook.adx.ads.From;
import com.facebook.adx.ads.LogAdsEvent;
import com.facebook.adx.commons.LogUtils;

/**
 * Loads and shows an Audience Network interstitial. loadAd registers this wrapper itself as
 * the listener.
 */
public class FacebookInterstitialWrapper implements AdWrapper, InterstitialAdListener {
    private final String TAG = getClass().getSimpleName();
    InterstitialAdListener interstitialAdListener;
    private InterstitialAd interstitialAd;
    private AdListener adListener;
    private LogAdsEvent logAdsEvent;

    public FacebookInterstitialWrapper(Context context, AdListener fbAdListener, String id, From from) {
        adListener = fbAdListener;
        AdsUtils.initTestMode(context);
        interstitialAd = new InterstitialAd(context, id);
        // This separate listener maps a click to onAdOpened and does not log; loadAd passes this
        // object instead.
        interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                adListener.onAdError();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                adListener.onAdLoaded();
            }

            @Override
            public void onAdClicked(Ad ad) {
                adListener.onAdOpened();
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        // The from value is passed through, so events record where the interstitial was requested.
        logAdsEvent = new LogAdsEvent(context, AdNetwork.FB, AdsType.FULL, from, id);
    }

    @Override
    public void loadAd() {
        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(this).build());
        // Logged right after the request is issued, without waiting for the result.
        logAdsEvent.logLoad();
        LogUtils.log("Fb - LoadAds");
    }

    @Override
    public void showAd() {
        interstitialAd.show();
        // Logged as soon as show is called; the displayed callback later logs the impression.
        logAdsEvent.logOpen();
        LogUtils.log("Fb - LoadAds");
    }

    @Override
    public boolean isAdLoaded() {
        // Delegates to the SDK, so it turns true only after a successful load.
        return interstitialAd.isAdLoaded();
    }

    @Override
    public void onDestroy() {
        // Safe to call more than once from the wrapper's side, though the ad cannot be shown after
        // destroy.
        if (interstitialAd != null)
            interstitialAd.destroy();
    }

    /**
     * Display is treated as both the opened event and the logged impression, because
     * onLoggingImpression is left empty.
     */
    @Override
    public void onInterstitialDisplayed(Ad ad) {
        if (adListener != null)
            adListener.onAdOpened();
        logAdsEvent.logImpression();
    }

    /**
     * Dismissal maps to onAdClosed and a close event.
     */
    @Override
    public void onInterstitialDismissed(Ad ad) {
        if (adListener != null)
            adListener.onAdClosed();
        logAdsEvent.logClose();
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        if (adListener != null)
            adListener.onAdError();
        LogUtils.log("Fb " + adError.getErrorMessage() + " " + adError.getErrorMessage());
        // The error code is logged separately from the message written to the debug log.
        logAdsEvent.logError(adError.getErrorCode());
    }

    @Override
    public void onAdLoaded(Ad ad) {
        if (adListener != null)
            adListener.onAdLoaded();
        // The success event pairs with the logLoad written when the request was sent.
        logAdsEvent.logRequestSuccess();
    }

    @Override
    public void onAdClicked(Ad ad) {
        logAdsEvent.logClick();
    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }
}
