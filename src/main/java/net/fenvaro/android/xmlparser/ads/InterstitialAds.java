/*
 * Loads an interstitial through a chain of three ad units, high, common and low, moving to the
 * next when a load fails. Each attempt creates a new InterstitialAd and hands it to the listener
 * before requesting. It then attaches an AdListener that forwards events, reloads the same ad
 * after a close when preloading is on, and starts the next lower attempt on failure.
 * requestInterstitial builds each request with the consent and test-device settings.
 */
package net.fenvaro.android.xmlparser.ads;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import net.fenvaro.android.xmlparser.AdsHelper;
import net.fenvaro.android.xmlparser.InterstitialListener;
import net.fenvaro.android.xmlparser.application.AbstractApplication;

class InterstitialAds {
    /**
     * Entry point that always begins at the high unit.
     */
    public static void loadInterstitial(Context context, ConsentStatus consentStatus, String testDeviceId,
                                        boolean shouldPreload, InterstitialListener interstitialAdListener) {
        loadHighInterstitial(context, consentStatus, testDeviceId, shouldPreload, interstitialAdListener);
    }

    public static void loadHighInterstitial(Context context, ConsentStatus consentStatus, String testDeviceId,
                                            boolean shouldPreload, InterstitialListener interstitialAdListener) {
        loadHighInterstitialOfType(context, consentStatus, 2, testDeviceId, shouldPreload, interstitialAdListener);
    }

    private static void loadHighInterstitialOfType(final Context context, final ConsentStatus consentStatus,
                                                   final int interstitialType, final String testDeviceId,
                                                   final boolean shouldPreload,
                                                   final InterstitialListener interstitialAdListener) {
        // A fresh ad object for each attempt; the object from an earlier attempt is left behind.
        final InterstitialAd interstitialAd = new InterstitialAd(context);

        // Handed over before the request so the caller can hold the ad while it is still loading.
        if (interstitialAdListener != null) {
            interstitialAdListener.onInterstitialCreated(interstitialAd);
        }

        String highInterstitialUnitId;
        // interstitialType 2, 1 and anything else select the high, common and low unit ids, as the
        // log messages name them.
        if (interstitialType == 2) {
            highInterstitialUnitId = AbstractApplication.get(4323);
        } else if (interstitialType == 1) {
            highInterstitialUnitId = AbstractApplication.get(4322);
        } else {
            highInterstitialUnitId = AbstractApplication.get(4321);
        }

        interstitialAd.setAdUnitId(highInterstitialUnitId);

        requestInterstitial(context, interstitialAd, consentStatus, testDeviceId);
        interstitialAd.setAdListener(new AdListener() {
            public void onAdClicked() {
                super.onAdClicked();
                if (interstitialAdListener != null) {
                    interstitialAdListener.onAdClicked();
                }

            }

            public void onAdClosed() {
                super.onAdClosed();
                if (interstitialAdListener != null) {
                    interstitialAdListener.onAdClosed();
                }

                // Reloads into the same object, so the caller's reference stays usable for the
                // next show; no reload when preload is off or AdsHelper reports reloading
                // disabled.
                if (shouldPreload && !AdsHelper.isReloadDisabled()) {
                    requestInterstitial(context, interstitialAd, consentStatus, testDeviceId);
                }

            }

            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Fall back from the high to the common and then to the low ad unit.
                if (interstitialType == 0) {
                    Log.i("PromotionGmsAds", "load low interstitialAd failed");
                    // Only a low-unit failure reaches the listener; high and common failures just
                    // start the next attempt, which passes its new ad through
                    // onInterstitialCreated.
                    if (interstitialAdListener != null) {
                        interstitialAdListener.onAdFailedToLoad();
                    }
                } else if (interstitialType == 2) {
                    Log.i("PromotionGmsAds", "load high interstitialAd failed");
                    loadHighInterstitialOfType(context, consentStatus, 1, testDeviceId,
                            shouldPreload, interstitialAdListener);
                } else {
                    Log.i("PromotionGmsAds", "load common interstitialAd failed");
                    loadHighInterstitialOfType(context, consentStatus, 0, testDeviceId,
                            shouldPreload, interstitialAdListener);
                }

            }

            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                if (interstitialAdListener != null) {
                    // Leaving the application is reported to the listener as a click.
                    interstitialAdListener.onAdClicked();
                }

            }

            public void onAdOpened() {
                super.onAdOpened();
                if (interstitialAdListener != null) {
                    interstitialAdListener.onAdOpened();
                }

            }

            public void onAdLoaded() {
                super.onAdLoaded();
                if (interstitialType == 2) {
                    Log.i("PromotionGmsAds", "load high interstitialAd successful");
                } else if (interstitialType == 1) {
                    Log.i("PromotionGmsAds", "load common interstitialAd successful");
                } else {
                    Log.i("PromotionGmsAds", "load low interstitialAd successful");
                }

                if (interstitialAdListener != null) {
                    interstitialAdListener.onAdLoaded();
                }

            }

            public void onAdImpression() {
                super.onAdImpression();
                if (interstitialAdListener != null) {
                    interstitialAdListener.onAdImpression();
                }

            }
        });
    }

    /**
     * Does nothing when the app is ad-free; any exception while building or sending the request is
     * printed and swallowed.
     */
    private static void requestInterstitial(final Context context, final InterstitialAd interstitialAd,
                                            final ConsentStatus consentStatus, final String testDeviceId) {
        if (!AdsHelper.isAdFree(context)) {

            try {
                AdRequest.Builder builder = new AdRequest.Builder();
                // Consent is matched by its string name, case-insensitively; null or any other
                // status adds no npa extra.
                if (consentStatus != null && consentStatus.toString()
                        .equalsIgnoreCase(ConsentStatus.NON_PERSONALIZED
                                .toString())) {
                    // Request non-personalized ads.
                    Bundle bundle = new Bundle();
                    bundle.putString("npa", "1");
                    builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
                }

                // A null or empty id adds no test device.
                if (!TextUtils.isEmpty(testDeviceId)) {
                    builder.addTestDevice(testDeviceId);
                }

                if (interstitialAd != null) {
                    interstitialAd.loadAd(builder.build());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
