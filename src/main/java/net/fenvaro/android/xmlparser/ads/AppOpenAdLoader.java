/*
 * Requests a single app-open ad and keeps it until a forced reload: loadAd builds the request, and
 * loadCallback stores the loaded ad with its load time or clears it on failure.
 */
package net.fenvaro.android.xmlparser.ads;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

import net.fenvaro.android.xmlparser.AdsHelper;
import net.fenvaro.android.xmlparser.application.AbstractApplication;

public class AppOpenAdLoader {

    /**
     * Ad unit id read through AbstractApplication.get by its numeric key.
     */
    private final String adUnitId = AbstractApplication.get(4329);
    private AppOpenAd appOpenAd = null;
    /**
     * Wall-clock milliseconds of the last successful load, set in loadCallback.
     */
    private long adLoadTime;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback =
            new AppOpenAd.AppOpenAdLoadCallback() {

                @Override
                public void onAppOpenAdLoaded(AppOpenAd ad) {
                    super.onAppOpenAdLoaded(ad);
                    Log.i("PromotionGmsAds", "Pre Ad load successful");
                    appOpenAd = ad;
                    adLoadTime = (new Date()).getTime();
                }

                @Override
                public void onAppOpenAdFailedToLoad(int loadAdError) {
                    super.onAppOpenAdFailedToLoad(loadAdError);
                    Log.w("AppOpenDemo", "Pre Ad failed to load. Error Code " + loadAdError);
                    // A failed load drops any ad held before, so the next loadAd call requests
                    // again even without forceLoad.
                    appOpenAd = null;
                }
            };

    public void loadAd(Context context, final ConsentStatus consentStatus, boolean forceLoad) {
        if (AdsHelper.isAdFree(context) || AdsHelper.isAdSuppressed(context)) {
            return;
        }
        // Unless forced, only an ad already held blocks a new request; one still loading does not.
        if (appOpenAd != null && !forceLoad) {
            return;
        }
        AdRequest.Builder builder = new AdRequest.Builder();

        // The id is added even when empty outside test mode, whereas the banner and interstitial
        // requests skip an empty id.
        String testDevice = AdManager.getInstance().getTestDeviceId(context);
        builder.addTestDevice(testDevice);

        // Consent is matched by its string name, case-insensitively; null or any other status
        // leaves out the npa extra.
        if (consentStatus != null && consentStatus.toString().equalsIgnoreCase(ConsentStatus.NON_PERSONALIZED
                .toString())) {
            // Request non-personalized ads.
            Bundle bundle = new Bundle();
            bundle.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
        }


        // Loads in portrait orientation, and the result arrives through loadCallback.
        AppOpenAd.load(
                context.getApplicationContext(),
                adUnitId,
                builder.build(),
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                loadCallback);
    }
}
