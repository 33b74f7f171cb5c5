/*
 * Loads a Google Mobile Ads unified native ad for one unit id and binds it into a caller-supplied
 * BaseAdView. loadAd stores the view and may register a test device from AppConfig. It then builds
 * an AdLoader whose loaded callback stores the ad and calls showAd, and sends a request that
 * carries location and keywords when AdsUtils.checkPermission passes. showAd detaches the view and
 * re-inserts it inside a UnifiedNativeAdView at the same spot, swaps the cover and icon
 * placeholders for SDK-capable views, fills and registers the asset views, then hands over the ad.
 * Load, click, impression and error events go to LogAdsEvent and to the optional AdListener.
 */
package com.facebook.adx.ads.wrapper;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.adx.ads.AdListener;
import com.facebook.adx.ads.AdNetwork;
import com.facebook.adx.ads.AdmobMediaView1x2;
import com.facebook.adx.ads.AdsType;
import com.facebook.adx.ads.AdsUtils;
import com.facebook.adx.ads.From;
import com.facebook.adx.ads.LogAdsEvent;
import com.facebook.adx.ads.view.BaseAdView;
import com.facebook.adx.ads.view.Countdown;
import com.facebook.adx.ads.view.GradientBackground;
import com.facebook.adx.commons.AppConfig;
import com.facebook.adx.commons.LogUtils;
import com.facebook.adx.store.SquareImageView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.Arrays;
import java.util.List;

public class AdmobNativeWrapper extends NativeWrapper {
    private final String TAG = getClass().getSimpleName();
    /**
     * Set only by the loaded callback and read by showAd, so showAd must not run before an ad has
     * arrived.
     */
    private UnifiedNativeAd unifiedNativeAd;
    private AdLoader adLoader;
    /**
     * Remembered by loadAd so the asynchronous load callback knows which view to fill.
     */
    private BaseAdView adView;
    private LogAdsEvent logAdsEvent;
    private Context context;

    public AdmobNativeWrapper(Context c, String unitId, AdListener adListener, AdSize adSize) {
        super(c, unitId, adListener, adSize);
        context = c;
        logAdsEvent = new LogAdsEvent(c, AdNetwork.ADX, AdsType.NATIVE, From.INAPP, unitId);
    }

    /**
     * Nothing to prepare here, because loadAd builds a fresh AdLoader on every call.
     */
    @Override
    public void init() {

    }

    @Override
    public void loadAd(BaseAdView adView) {
        this.adView = adView;
        // An empty value, which is also the default, means no test-device setup at all.
        String testDevice = AppConfig.getInstance(getContext()).getString("test_device", "");
        if (!testDevice.isEmpty()) {
            LogUtils.log("##Test Device: " + testDevice);
            // The whole configured string becomes a single id; it is not split on commas.
            List<String> testDeviceIds = Arrays.asList(testDevice);
            RequestConfiguration configuration =
                    new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
            // This request configuration is global to MobileAds, so it also applies to later
            // requests made anywhere in the app.
            MobileAds.setRequestConfiguration(configuration);
        }
        try {
            adLoader = new AdLoader.Builder(getContext(), getUnitId())
                    .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unified) {
                            Log.wtf(TAG, "onUnifiedNativeAdLoaded");
                            // The field must be assigned before showAd, which reads it.
                            unifiedNativeAd = unified;
                            showAd();
                        }
                    }).withAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            if (getAdListener() != null) {
                                getAdListener().onAdError();
                            }
                            // The raw SDK error code goes to the event log, while the app listener
                            // only learns that an error happened.
                            logAdsEvent.logError(errorCode);
                            Log.wtf(TAG, "onAdFailedToLoad Code: " + errorCode + " - " + getUnitId());
                        }

                        @Override
                        public void onAdClicked() {
                            logAdsEvent.logClick();
                        }

                        @Override
                        public void onAdImpression() {
                            // The SDK impression is reported to the app as onAdOpened.
                            super.onAdImpression();
                            if (getAdListener() != null) {
                                getAdListener().onAdOpened();
                            }
                            logAdsEvent.logImpression();
                        }
                    }).withNativeAdOptions(new NativeAdOptions.Builder()
                            .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT)
                            .build())
                    .build();
            AdRequest.Builder builder = new AdRequest.Builder();
            // Location and keywords are attached only when the permission check passes; otherwise
            // the request carries neither.
            if (AdsUtils.checkPermission(context)) {
                LogUtils.log("Admob with location");
                LocationManager mlocManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                String locationProvider = LocationManager.NETWORK_PROVIDER;
                Location lastKnownLocation = mlocManager.getLastKnownLocation(locationProvider);
                builder.setLocation(lastKnownLocation);
                if (AppConfig.getInstance(context).getString("keyword", null) != null) {
                    String keyword = AppConfig.getInstance(context).getString("keyword", null);
                    // For example, "news,sport" adds "news" and "sport", while "news, sport" adds
                    // "news" and " sport" because segments are not trimmed; a trailing comma
                    // yields no empty keyword, since split drops trailing empty strings.
                    if (keyword.contains(",")) {
                        for (String keywordArr : keyword.split(",")) {
                            builder.addKeyword(keywordArr);
                        }
                    } else {
                        builder.addKeyword(keyword);
                    }
                }
            }
            if (!testDevice.isEmpty()) {
                builder.addTestDevice(testDevice);
            }
            adLoader.loadAd(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showAd() {
        // Runs from the loaded callback, so the load event is counted once per delivered ad rather
        // than per request.
        logAdsEvent.logLoad();
        adView.setVisibility(View.VISIBLE);
        ViewGroup parent = ((ViewGroup) adView.getParent());
        // The index is -1 when the view is detached, but it is only used when a parent exists.
        int index = parent != null ? parent.indexOfChild(adView) : -1;
        ViewGroup.LayoutParams params = adView.getLayoutParams();
        // adView must leave its current parent before it can be added to the UnifiedNativeAdView,
        // because Android views may have only one parent.
        if (parent != null)
            parent.removeView(adView);
        // The cover placeholder is swapped even when adView had no parent, since the cover lives
        // inside adView itself.
        MediaView mediaView = replaceWithMediaView(adView.getAdCoverView());
        // Without a former parent nothing else is bound: no wrapper is created, no text is set and
        // setNativeAd is never called.
        if (parent != null) {
            UnifiedNativeAdView unifiedAdView = new UnifiedNativeAdView(getContext());
            unifiedAdView.addView(adView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (mediaView != null)
                unifiedAdView.setMediaView(mediaView);
            // The wrapper takes adView's former index and layout params in the parent.
            parent.addView(unifiedAdView, index, params);

            // Each asset is written and also assigned to the wrapper, so the SDK can track the
            // view and handle clicks on it.
            if (adView.getAdTitleView() != null) {
                TextView adTitleView = adView.getAdTitleView();
                adTitleView.setText(unifiedNativeAd.getHeadline());
                unifiedAdView.setHeadlineView(adTitleView);
            }
            if (adView.getAdDescriptionView() != null) {
                unifiedAdView.setBodyView(adView.getAdDescriptionView());
                adView.getAdDescriptionView().setText(unifiedNativeAd.getBody());
            }
            if (adView.getAdActionView() != null) {
                adView.getAdActionView().setText(unifiedNativeAd.getCallToAction());
                unifiedAdView.setCallToActionView(adView.getAdActionView());
            }
            // With no icon in the ad, the placeholder is hidden; otherwise it is replaced by a
            // SquareImageView that receives the drawable.
            if (adView.getAdIconView() != null) {
                NativeAd.Image icon = unifiedNativeAd.getIcon();
                if (icon != null) {
                    ImageView adIconView = replaceWithAdIconView(adView.getAdIconView());
                    if (adIconView != null) {
                        adIconView.setImageDrawable(icon.getDrawable());
                        unifiedAdView.setIconView(adIconView);
                    }
                } else {
                    adView.getAdIconView().setVisibility(View.GONE);
                }
            }
            // A null star rating hides the rating view instead of showing zero stars.
            if (adView.getAdRating() != null) {
                Double rating = unifiedNativeAd.getStarRating();
                if (rating == null) {
                    adView.getAdRating().setVisibility(View.GONE);
                } else {
                    adView.getAdRating().setRating(rating.floatValue());
                }
            }
            // A null advertiser leaves the view's existing content in place and does not register
            // it.
            if (adView.getAdvertiserView() != null) {
                if (unifiedNativeAd.getAdvertiser() != null) {
                    adView.getAdvertiserView().setText(unifiedNativeAd.getAdvertiser());
                    unifiedAdView.setAdvertiserView(adView.getAdvertiserView());
                }
            }
            // Only visibility depends on the store value; no store text is set here.
            if (adView.getStoreView() != null) {
                adView.getStoreView().setVisibility(unifiedNativeAd.getStore() != null ? View.VISIBLE : View.GONE);
            }
            // Called after all asset views are assigned, so the SDK links the ad to the views
            // registered above.
            unifiedAdView.setNativeAd(unifiedNativeAd);
            // Countdown and GradientBackground are optional capabilities that only some BaseAdView
            // subclasses have.
            if (adView instanceof Countdown)
                ((Countdown) adView).startCountdown();
            if (adView instanceof GradientBackground)
                ((GradientBackground) adView).setBackgroundGradient(0, 0);
            // Reached only on the full binding path, that is, when adView had a parent.
            adView.stopLoading();
        }
    }

    /**
     * Returns null when the placeholder is missing or detached. The replacement keeps the old id,
     * layout params and child index, so sibling layout rules that refer to that id still resolve.
     */
    private ImageView replaceWithAdIconView(View view) {
        if (view == null) {
            return null;
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent == null)
            return null;
        int index = parent.indexOfChild(view);
        ImageView adIconView = new SquareImageView(getContext());
        adIconView.setId(view.getId());
        adIconView.setLayoutParams(view.getLayoutParams());
        parent.removeView(view);
        parent.addView(adIconView, index);
        return adIconView;
    }

    /**
     * Works the same way as the icon swap but inserts an AdmobMediaView1x2, and returns null for a
     * missing or detached view.
     */
    private MediaView replaceWithMediaView(View view) {
        if (view == null) {
            return null;
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(view);
            MediaView mediaView = new AdmobMediaView1x2(getContext());
            mediaView.setId(view.getId());
            mediaView.setLayoutParams(view.getLayoutParams());
            parent.removeView(view);
            parent.addView(mediaView, index);
            return mediaView;
        }
        return null;
    }
}
