/*
 * Helpers around ad setup: showing a full-screen interstitial behind a loading dialog, checking
 * the fine location permission, and enabling Audience Network test settings. showFullScreenAds
 * loads the interstitial, shows the dialog once it has loaded, shows the ad one second later, and
 * dismisses the dialog half a second after the ad opens or when it closes, forwarding each event
 * to an optional listener.
 */
package com.facebook.adx.ads;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import com.facebook.ads.AdSettings;
import com.facebook.adx.commons.AppConfig;

public class AdsUtils {

    public static void showFullScreenAds(Activity activity) {
        showFullScreenAds(activity, null);
    }

    public static void showFullScreenAds(final Activity activity, final BaseAdListener adListener) {
        AppConfig appConfig = AppConfig.getInstance(activity);
        // When ads are removed it returns before loading, so the caller's listener gets no
        // callback at all.
        if (appConfig.isRemoveAds()) return;
        final LoadingAdsDialog loadingAdsDialog = new LoadingAdsDialog(activity);
        final BaseInterstitialAd interstitialAd = new BaseInterstitialAd(activity);
        interstitialAd.setBaseAdListener(new BaseAdListener() {
            @Override
            public void onAdLoaded() {
                // isDestroyed exists only from API 17; below it, or once the activity is
                // destroyed, the loaded ad is neither shown nor reported to adListener.
                if (Build.VERSION.SDK_INT >= 17 && !activity.isDestroyed()) {
                    loadingAdsDialog.show();
                    loadingAdsDialog.setCancelable(true);

                    // Handler() binds to the current thread's Looper, so this callback must arrive
                    // on a looper thread such as the main thread.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            interstitialAd.showAd();
                        }
                    }, 1000);
                    if (adListener != null) adListener.onAdLoaded();
                }
            }

            @Override
            public void onAdError() {
                if (adListener != null) adListener.onAdError();
            }

            @Override
            public void onAdOpened() {
                if (adListener != null) adListener.onAdOpened();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT >= 17 && !activity.isDestroyed()) {
                            loadingAdsDialog.dismiss();
                        }
                    }
                }, 500);
            }

            @Override
            public void onAdClosed() {
                if (adListener != null) adListener.onAdClosed();
                // Guarded so a dialog already dismissed after opening, or one on a destroyed
                // activity, is not dismissed again.
                if (loadingAdsDialog.isShowing() && Build.VERSION.SDK_INT >= 17 && !activity.isDestroyed()) {
                    loadingAdsDialog.dismiss();
                }

            }
        });
        interstitialAd.loadAd();
    }

    /**
     * Returns true only when ACCESS_FINE_LOCATION is granted to this app or the calling process;
     * any other result, including denial, gives false.
     */
    public static boolean checkPermission(Context context) {
        String permission = "android.permission.ACCESS_FINE_LOCATION";
        int res = context.checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    public static void initTestMode(Context context) {
        AppConfig appConfig = AppConfig.getInstance(context);
        boolean testMode = appConfig.isTestMode();
        if (testMode) {
            AdSettings.isTestMode(context);
            AdSettings.setDebugBuild(true);
            AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CRASH_DEBUG_MODE);
        }
    }

}
