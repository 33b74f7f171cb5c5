/*
 * Wraps the Unity Ads SDK for rewarded video. The constructor registers a listener and initializes
 * the SDK with the unityGameID and testMode fields. The inner listener forwards each SDK callback
 * unchanged to the caller's RewardListener.
 */
package com.facebook.adx.ads;

import android.app.Activity;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class RewardAds {
    private Activity context;
    private String unityGameID = "YOUR_UNITY_GAME_ID";
    private Boolean testMode = true;
    private String placementId = "rewardedVideo";
    RewardListener listener;

    public RewardAds(Activity context, RewardListener listener) {
        this.context = context;
        this.listener = listener;

        // The listener is registered before initialize so it is in place when the SDK starts
        // reporting readiness.
        UnityAdsListener myAdsListener = new UnityAdsListener();
        UnityAds.addListener(myAdsListener);
        UnityAds.initialize(context, unityGameID, testMode.booleanValue());
    }

    /**
     * Forwards directly to the listener, so a null RewardListener passed to the constructor throws
     * on the first callback.
     */
    private class UnityAdsListener implements IUnityAdsListener {
        @Override
        public void onUnityAdsReady(String placementId) {
            listener.onReady(placementId);
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            listener.onAdStart(placementId);
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
            listener.onAdFinish(placementId, result);
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
            listener.onAdError(error, message);
        }
    }

    public interface RewardListener{
        void onReady(String placementId);
        void onAdStart(String placementId);
        void onAdFinish(String placementId, UnityAds.FinishState result);
        void onAdError(UnityAds.UnityAdsError error, String message);
    }
}
