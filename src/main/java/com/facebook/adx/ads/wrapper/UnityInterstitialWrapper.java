/*
 * Shows a Unity Ads full-screen ad for a single placement. The constructor registers a global SDK
 * listener that matches ready and finish events to this placement. loadAd requests the placement
 * and shows it as soon as it loads, so showAd has nothing to do. onDestroy must be called to
 * remove the global listener again.
 */
package com.facebook.adx.ads.wrapper;

import android.app.Activity;
import android.content.Context;

import com.facebook.adx.ads.AdListener;
import com.facebook.adx.ads.AdNetwork;
import com.facebook.adx.ads.AdsType;
import com.facebook.adx.ads.From;
import com.facebook.adx.ads.LogAdsEvent;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.monetization.UnityMonetization;

public class UnityInterstitialWrapper implements AdWrapper {
    private Context context;
    /**
     * Holds the ad unit id; every SDK call and event filter in this class uses it.
     */
    private String placement;
    private AdListener adListener;
    private LogAdsEvent logAdsEvent;
    private IUnityAdsListener unityAdsListener;

    public UnityInterstitialWrapper(Context context, AdListener adListener, String adUnitId, From from) {
        this.context = context;
        this.adListener = adListener;
        placement = adUnitId;
        // Events are tagged as FULL from the Unity network, with the caller's From value.
        logAdsEvent = new LogAdsEvent(context, AdNetwork.UNITY, AdsType.FULL, from, adUnitId);

        // A global listener is added for each instance and removed in onDestroy. Ready and finish
        // events are matched against this placement; errors carry no placementId. adListener is
        // used without a null check here and below.
        unityAdsListener = new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String placementId) {
                // Events for any other placement, such as one loaded by another wrapper, are
                // ignored here.
                if (!placement.equals(placementId)) {
                    return;
                }
                adListener.onAdLoaded();
                logAdsEvent.logRequestSuccess();
            }

            @Override
            public void onUnityAdsStart(String placementId) {

            }

            @Override
            public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
                if (!placement.equals(placementId)) {
                    return;
                }
                adListener.onAdClosed();
                logAdsEvent.logClose();
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
                // Every instance that is still registered forwards each error to its own
                // AdListener.
                adListener.onAdError();
                logAdsEvent.logError();
            }
        };
        UnityAds.addListener(unityAdsListener);
    }

    @Override
    public void loadAd() {
        // On success this listener logs an open and immediately tries to display the ad; on
        // failure it reports an error.
        UnityAds.load(placement, new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
                adListener.onAdLoaded();
                logAdsEvent.logOpen();
                DisplayRewardedVideoAd();
            }

            @Override
            public void onUnityAdsFailedToLoad(String s) {
                adListener.onAdError();
                logAdsEvent.logError();
            }
        });
    }

    @Override
    public void showAd() {
    }

    public void DisplayRewardedVideoAd() {
        // Shows nothing if the SDK does not report the placement as ready at this moment.
        if (UnityAds.isReady(placement)) {
            // Needs an Activity context; any other context makes this cast throw.
            UnityAds.show((Activity) context, placement);
        }
    }

    @Override
    public boolean isAdLoaded() {
        // Readiness is read from UnityMonetization, not from UnityAds.
        return UnityMonetization.isReady(placement);
    }

    @Override
    public void onDestroy() {
        // Without this call the listener added in the constructor stays registered and keeps
        // forwarding events for this placement.
        UnityAds.removeListener(unityAdsListener);
    }
}
