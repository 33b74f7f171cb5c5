/*
 * Builds AdMob banners that step down through three ad units, high, common and low, until one
 * loads. buildBanner creates an AdView, sends the request through loadBannerRequest and attaches a
 * listener. On failure that listener builds the next lower banner for the same container; on
 * success it replaces the container's children with the banner and caps the container height. The
 * container is held weakly, so a fallback or late load stops once it has been collected.
 * BannerListener hears every event, but hears of a load failure only when the low unit fails.
 */
package net.fenvaro.android.xmlparser.ads;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;

import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.lang.ref.WeakReference;

import app.res.values.Dimens;
import net.fenvaro.android.xmlparser.AdsHelper;
import net.fenvaro.android.xmlparser.BannerListener;
import net.fenvaro.android.xmlparser.application.AbstractApplication;

public class BannerAds {

    /**
     * The adaptive size needs the width in dp: 1080 pixels at density 2.75 gives 392 after the int
     * cast.
     */
    public static AdSize getAdSize(Context ctx) {
        DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(ctx, (int) (displayMetrics.widthPixels / displayMetrics.density));
    }

    public static AdView createBanner(Context context, ViewGroup container, ConsentStatus consentStatus,
                                      String testDeviceId,
                                      boolean addTestDevice,
                                      BannerListener bannerListener) {
        // The addTestDevice argument lands in createHighBanner's useAdaptiveBannerSize slot, so
        // true selects the adaptive size; test devices depend only on testDeviceId.
        return createHighBanner(context, container, consentStatus, testDeviceId, addTestDevice, bannerListener);
    }

    private static void loadBannerRequest(Context context, ViewGroup container, AdView adView,
                                          ConsentStatus consentStatus, String testDeviceId,
                                          boolean skipAddView) {
        // Only ad-free status is checked here, not suppression; when ad-free, nothing is attached
        // or requested.
        if (!AdsHelper.isAdFree(context)) {

            // createHighBanner passes true for this flag, so such banners are attached only later,
            // in onAdLoaded.
            if (!skipAddView) {
                container.addView(adView);
            }
            AdRequest.Builder builder = new AdRequest.Builder();
            if (consentStatus != null && consentStatus.toString()
                    .equalsIgnoreCase(ConsentStatus.NON_PERSONALIZED.toString())) {
                Bundle bundle = new Bundle();
                bundle.putString("npa", "1");
                builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
            }
            // A null or empty id adds no test device.
            if (!TextUtils.isEmpty(testDeviceId)) {
                builder.addTestDevice(testDeviceId);
            }
            adView.loadAd(builder.build());
        }
    }

    private static AdView buildBanner(final Context context, final ViewGroup container,
                                      final ConsentStatus consentStatus,
                                      final int bannerType, final String testDeviceId,
                                      final boolean addTestDevice, final boolean useAdaptiveBannerSize,
                                      final BannerListener bannerListener) {
        final AdView adView = new AdView(context);
        // Without adaptive sizing the banner uses SMART_BANNER, whose auto height makes onAdLoaded
        // cap the container at the maximum height.
        adView.setAdSize(useAdaptiveBannerSize ? getAdSize(context) : AdSize.SMART_BANNER);
        String adUnitId;
        // bannerType 2, 1 and anything else select the high, common and low unit ids, matching the
        // log messages.
        if (bannerType == 2) {
            adUnitId = AbstractApplication.get(4320);
        } else if (bannerType == 1) {
            adUnitId = AbstractApplication.get(4319);
        } else {
            adUnitId = AbstractApplication.get(4318);
        }

        adView.setAdUnitId(adUnitId);
        loadBannerRequest(context, container, adView, consentStatus, testDeviceId, addTestDevice);
        // Held weakly so a pending banner does not keep a discarded container alive; the callbacks
        // stop once it is gone.
        final WeakReference adViewWrapper = new WeakReference(container);
        adView.setAdListener(new AdListener() {
            public void onAdClosed() {
                super.onAdClosed();
                if (bannerListener != null) {
                    bannerListener.onAdClosed();
                }
            }

            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                ViewGroup parent;
                // Fall back from the high to the common and then to the low ad unit.
                if (bannerType == 0) {
                    Log.i("PromotionGmsAds", "load low banner failed");
                    if (bannerListener != null) {
                        bannerListener.onAdFailedToLoad();
                    }
                } else if (bannerType == 2) {
                    Log.i("PromotionGmsAds", "load high banner failed");
                    parent = (ViewGroup) adViewWrapper.get();
                    if (parent == null) {
                        return;
                    }

                    // Each fallback is a new AdView with the same settings; the caller still holds
                    // only the first, high-unit view.
                    BannerAds.buildBanner(context, parent, consentStatus, 1, testDeviceId, addTestDevice,
                            useAdaptiveBannerSize, bannerListener);
                } else {
                    Log.i("PromotionGmsAds", "load common banner failed");
                    parent = (ViewGroup) adViewWrapper.get();
                    if (parent == null) {
                        return;
                    }

                    BannerAds.buildBanner(context, parent, consentStatus, 0, testDeviceId, addTestDevice,
                            useAdaptiveBannerSize,
                            bannerListener);
                }

            }

            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                if (bannerListener != null) {
                    bannerListener.onAdLeftApplication();
                }
            }

            public void onAdOpened() {
                super.onAdOpened();
                if (bannerListener != null) {
                    bannerListener.onAdOpened();
                }
            }

            public void onAdLoaded() {
                super.onAdLoaded();
                if (bannerType == 2) {
                    Log.i("PromotionGmsAds", "load high banner successful");
                } else if (bannerType == 1) {
                    Log.i("PromotionGmsAds", "load common banner successful");
                } else {
                    Log.i("PromotionGmsAds", "load low banner successful");
                }

                // The listener hears of the load before the view is placed in the container.
                if (bannerListener != null) {
                    bannerListener.onAdLoaded();
                }

                ViewGroup parent = (ViewGroup) adViewWrapper.get();
                if (parent != null) {
                    // Clearing the container first leaves the loaded banner as its only child,
                    // replacing anything added earlier.
                    parent.removeAllViews();
                    int maxHeight = context.getResources().getDimensionPixelSize(Dimens.ad_banner_max_height);
                    ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
                    // With a cap of 100 px, a 150 px ad gets 100 px and a 50 px ad gets
                    // wrap_content; auto-height sizes always get the cap.
                    if (adView.getAdSize().isAutoHeight() || adView.getAdSize().getHeightInPixels(context) > maxHeight) {
                        layoutParams.height = maxHeight;
                    } else {
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }

                    parent.setLayoutParams(layoutParams);
                    parent.addView(adView);
                }

            }

            public void onAdImpression() {
                super.onAdImpression();
                if (bannerListener != null) {
                    bannerListener.onAdImpression();
                }

            }

            public void onAdClicked() {
                super.onAdClicked();
                if (bannerListener != null) {
                    bannerListener.onAdClicked();
                }

            }
        });
        return adView;
    }

    public static AdView createHighBanner(Context context, ViewGroup container, ConsentStatus consentStatus,
                                          String testDeviceId, boolean useAdaptiveBannerSize,
                                          BannerListener bannerListener) {
        // Always starts at the high unit (type 2) and passes true as addTestDevice, which
        // buildBanner forwards as skipAddView.
        return buildBanner(context, container, consentStatus, 2, testDeviceId, true, useAdaptiveBannerSize,
                bannerListener);
    }

}
