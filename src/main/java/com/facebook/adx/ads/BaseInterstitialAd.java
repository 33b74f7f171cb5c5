/*
 * Loads and shows a full-screen interstitial by trying a chain of ad network wrappers in turn. The
 * constructors read the interstitial config and call initFromConfig. That method fills an
 * AdWrapperManager with one wrapper per listed network, then adds a final InterstitialAd wrapper;
 * each wrapper reports back through this object's AdListener methods. loadAd starts the current
 * wrapper, and each onAdError moves to the next one until the list runs out, when the
 * BaseAdListener gets onAdError. showAd displays only a loaded wrapper, and the open and close
 * callbacks handle optional muting and a delayed auto-close.
 */
package com.facebook.adx.ads;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import com.facebook.adx.ads.view.InterstitialAd;
import com.facebook.adx.ads.wrapper.AdWrapper;
import com.facebook.adx.commons.AdUtils;
import com.facebook.adx.commons.AppConfig;
import com.facebook.adx.commons.LogUtils;
import com.facebook.adx.commons.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseInterstitialAd implements AdListener {
    private final String TAG = getClass().getSimpleName();
    private Context context;
    private String mPlacementName;
    /**
     * Ordered candidate wrappers; its current position decides which wrapper loadAd, showAd and
     * isAdLoaded use, and each onAdError moves it forward.
     */
    private AdWrapperManager<AdWrapper> adWrapperManager = new AdWrapperManager<>();
    private BaseAdListener baseAdListener;

    private From from = From.INAPP;
    private boolean mute = false;
    private boolean autoClose = false;
    /**
     * Set when config parsing throws; loadAd then reports an error to the listener instead of
     * loading.
     */
    private boolean errorAds = false;
    private Handler mHandler;
    /**
     * Posted by showAd and removed by onAdClosed, so it only runs if the ad is still open when the
     * delay ends.
     */
    private Runnable mAutoCloseRunnable;

    public BaseInterstitialAd(Context context) {
        mHandler = new Handler(Looper.getMainLooper());
        this.context = context;
        // Starts AutoCloseActivity with the new-task and clear-task flags, so the target task is
        // emptied before that activity starts.
        mAutoCloseRunnable = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, AutoCloseActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        };
        AppConfig appConfig = AppConfig.getInstance(context);
        String config = appConfig.getConfigInterstitial();
        // No listener can be set yet at this point, so errors found during this first
        // initFromConfig reach no BaseAdListener.
        initFromConfig(config);
    }

    public BaseInterstitialAd(Context context, String placement) {
        mHandler = new Handler(Looper.getMainLooper());
        this.context = context;
        // mPlacementName must be assigned before initFromConfig, which passes it to
        // AdUtils.getNetworkList and to the fallback wrapper.
        this.mPlacementName = placement;
        mAutoCloseRunnable = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, AutoCloseActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        };
        AppConfig appConfig = AppConfig.getInstance(context);
        String config = appConfig.getConfigInterstitial();
        initFromConfig(config);
    }

    /**
     * Rebuilds the wrapper list from a config JSON string. Wrappers capture from when they are
     * created, so call this again after setFrom for the new value to apply. The offline and
     * remove-ads cases return before anything is added, leaving the list empty. A parse exception
     * still falls through to adding the fallback InterstitialAd wrapper.
     */
    public void initFromConfig(String config) {
        adWrapperManager.clear();
        errorAds = false;
        AppConfig appConfig = AppConfig.getInstance(context);
        boolean isTestMode = appConfig.isTestMode();
        if (!NetworkUtils.isOnline(context)) {
            if (baseAdListener != null) {
                baseAdListener.onAdError();
            }
            return;
        }
        // CHECK REMOVE ADS
        if (AppConfig.getInstance(context).isRemoveAds()) {
            if (baseAdListener != null) {
                baseAdListener.onAdError();
            }
            return;
        }
        try {
            JSONArray jAds = AdUtils.getNetworkList(context, mPlacementName, config);
            if (jAds != null) {
                int length = jAds.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jAd = jAds.getJSONObject(i);
                    String adNetworkName = jAd.getString("network");
                    String placementId = jAd.getString("id");
                    // In test mode, admob entries get a fixed test unit id in place of the
                    // configured one.
                    if (isTestMode && adNetworkName.equals("admob")) {
                        placementId = "ca-app-pub-3940256099942544/8691691433";
                        LogUtils.log("Show Test Unit: " + placementId);
                    }
                    // A missing or non-numeric ad_rate gives weight 0; the weight is stored with
                    // each wrapper before sort is called.
                    int percent = 0;
                    if (jAd.has("ad_rate")) {
                        String percentStr = jAd.getString("ad_rate");
                        percent = getPercentOfNetwork(percentStr);
                    }
                    AdNetwork adNetwork = AdNetwork.getAdNetwork(adNetworkName);
                    // Unknown network names give null and are skipped.
                    if (adNetwork != null) {
                        adWrapperManager.add(AdNetwork.createInterstitialWrapper(context, adNetwork, placementId, this, from), percent);
                    }
                }
                adWrapperManager.sort();
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorAds = true;
            if (baseAdListener != null) {
                baseAdListener.onAdError();
            }
        }
        // Fallback ad wrapper, added last so that it is always tried
        adWrapperManager.add(new InterstitialAd(context, mPlacementName, this, from));
    }

    /**
     * Parses a whole-number ad_rate: "30" gives 30, while "30%" or "abc" throw
     * NumberFormatException and give 0.
     */
    private int getPercentOfNetwork(String percentStr) {
        try {
            return Integer.parseInt(percentStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Only affects wrappers created by a later initFromConfig call.
     */
    public void setFrom(From from) {
        this.from = from;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
    }

    public void setBaseAdListener(BaseAdListener listener) {
        this.baseAdListener = listener;
    }

    @Override
    public void onAdLoaded() {
        if (baseAdListener != null) {
            baseAdListener.onAdLoaded();
        }
    }

    @Override
    public void onAdError() {
        LogUtils.log(TAG + " onAdError");
        loadNextAdWrapper();
    }

    /**
     * Cancels the pending auto-close so it cannot fire after a normal close, and restores the
     * music stream that onAdOpened muted.
     */
    @Override
    public void onAdClosed() {
        if (mute) {
            unmuteSound();
        }
        mHandler.removeCallbacks(mAutoCloseRunnable);
        if (baseAdListener != null) {
            baseAdListener.onAdClosed();
        }
    }

    @Override
    public void onAdOpened() {
        if (mute) {
            muteSound();
        }
        if (baseAdListener != null) {
            baseAdListener.onAdOpened();
        }
    }

    /**
     * With remove-ads on, this returns silently without calling the listener. When errorAds is
     * set, the early return happens only if a listener is present; otherwise the current wrapper
     * is still loaded.
     */
    public void loadAd() {
        if (AppConfig.getInstance(context).isRemoveAds()) {
            return;
        }

        if (errorAds) {
            if (baseAdListener != null) {
                baseAdListener.onAdError();
                return;
            }
        }

        AdWrapper adWrapper;
        adWrapper = adWrapperManager.currentAd();
        if (adWrapper != null) {
            adWrapper.loadAd();
        }
    }

    public void showAd() {
        AdWrapper adWrapper;
        adWrapper = adWrapperManager.currentAd();
        if (adWrapper != null && adWrapper.isAdLoaded()) {
            adWrapper.showAd();
            if (autoClose) {
                // 60 * 1000 * 10 = 600000 ms, so the auto-close fires ten minutes after showing.
                mHandler.postDelayed(mAutoCloseRunnable, 60 * 1000 * 10);
            }
        }
    }

    public boolean isAdLoaded() {
        AdWrapper adWrapper;
        adWrapper = adWrapperManager.currentAd();
        return adWrapper != null && adWrapper.isAdLoaded();
    }

    /**
     * Reached through onAdError, which each wrapper calls when it fails. Loading therefore becomes
     * a chain that stops at the first success, or reports one error to the listener after the last
     * wrapper fails.
     */
    private void loadNextAdWrapper() {
        //if has next ad wrapper then load it
        if (adWrapperManager.hasNext()) {
            AdWrapper adWrapper;
            adWrapper = adWrapperManager.nextAd();
            adWrapper.loadAd();
        } else {
            if (baseAdListener != null) {
                //no more ad to show
                baseAdListener.onAdError();
            }
        }
    }

    /**
     * Any failure of the audio service call is swallowed, so muting and unmuting are best effort.
     */
    private void unmuteSound() {
        try {
            AudioManager amanager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            amanager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        } catch (Exception e) {
        }
    }

    private void muteSound() {
        try {
            AudioManager amanager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            amanager.setStreamMute(AudioManager.STREAM_MUSIC, true);
        } catch (Exception e) {
        }
    }
}
