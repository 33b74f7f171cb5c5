/*
 * Wraps an Audience Network banner AdView for one unit id behind BannerAdWrapper. The constructor
 * maps the requested AdSize to a fixed banner height and creates the view and a listener. That
 * listener forwards errors and loads to the optional AdListener and logs each event. loadAd
 * attaches the listener to the request, and callers place getAdView() in their own layout.
 */
package com.facebook.adx.ads.wrapper;

import android.content.Context;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.facebook.adx.ads.AdListener;
import com.facebook.adx.ads.AdNetwork;
import com.facebook.adx.ads.AdsType;
import com.facebook.adx.ads.AdsUtils;
import com.facebook.adx.ads.From;
import com.facebook.adx.ads.LogAdsEvent;

public class FacebookBannerWrapper implements BannerAdWrapper {
    private final String TAG = getClass().getSimpleName();
    private com.facebook.ads.AdListener fbListener;
    private AdListener adListener;
    private LogAdsEvent logAdsEvent;
    private com.facebook.ads.AdSize adSize;
    private AdView adView;
    private String adUnitId;
    private Context context;

    public FacebookBannerWrapper(Context context, AdListener fbAdListener, String id, AdSize size, int bgColor) {
        logAdsEvent = new LogAdsEvent(context, AdNetwork.FB, AdsType.BANNER, From.INAPP, id);
        this.context = context;
        adUnitId = id;
        adListener = fbAdListener;
        // Test mode is set up before the AdView is created, so the view is built under that
        // setting.
        AdsUtils.initTestMode(context);
        adView = new AdView(context, id, getAdSizeFacebook(size));
        // Built once here and passed with every loadAd call.
        fbListener = new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                if (adListener != null)
                    adListener.onAdError();
                // The SDK's numeric error code is logged, while the app listener only gets
                // onAdError.
                logAdsEvent.logError(adError.getErrorCode());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (adListener != null)
                    adListener.onAdLoaded();
                logAdsEvent.logRequestSuccess();
            }

            @Override
            public void onAdClicked(Ad ad) {
                logAdsEvent.logClick();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                logAdsEvent.logImpression();
            }
        };
    }

    /**
     * SMALL maps to the 50 dp banner and SIMPLE to the 90 dp banner; any other value, including
     * null, falls through to the 250 dp rectangle.
     */
    private com.facebook.ads.AdSize getAdSizeFacebook(AdSize size) {
        if (size == AdSize.SMALL) {
            return com.facebook.ads.AdSize.BANNER_HEIGHT_50;
        } else if (size == AdSize.SIMPLE) {
            return com.facebook.ads.AdSize.BANNER_HEIGHT_90;
        } else {
            return com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250;
        }
    }

    @Override
    public void setAdsize(AdSize adSize) {
        this.adSize = getAdSizeFacebook(adSize);

    }

    @Override
    public View getAdView() {
        return adView;
    }

    @Override
    public void loadAd() {
        try {
            // logLoad runs only if the load call did not throw; a thrown exception is printed and
            // swallowed without notifying the listener.
            adView.loadAd(adView.buildLoadAdConfig().withAdListener(fbListener).build());
            logAdsEvent.logLoad();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
