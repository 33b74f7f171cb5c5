/*
 * Wraps a Unity Ads BannerView built in the constructor, sized to the screen width in dp and a
 * height chosen from the AdSize. Its listener callbacks are mapped onto AdListener events. Callers
 * place getAdView in their layout and call loadAd. The context must be an Activity, because the
 * constructor casts it to one.
 */
package com.facebook.adx.ads.wrapper;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.facebook.adx.ads.AdListener;
import com.facebook.adx.ads.AdNetwork;
import com.facebook.adx.ads.AdsType;
import com.facebook.adx.ads.From;
import com.facebook.adx.ads.LogAdsEvent;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

public class UnityBannerWrapper implements BannerAdWrapper {
    private final String TAG = getClass().getSimpleName();
    private Context context;
    private BannerView adView;
    /**
     * Written only by setAdsize; the banner's size is fixed in the constructor from its own adSize
     * argument.
     */
    private AdSize adsize;
    private LogAdsEvent logAdsEvent;

    public UnityBannerWrapper(Context context, String adUnitId, AdListener adListener, AdSize adSize) {
        this.context = context;
        logAdsEvent = new LogAdsEvent(context, AdNetwork.UNITY, AdsType.BANNER, From.INAPP, adUnitId);

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Converts pixels to dp; for example, 1080 px at density 2.75 gives 392 after truncation.
        int width = (int) (widthPixels / density);
        int height = 50;
        // MEDIUM, BANNER and LARGER get a height of 250; any other size keeps 50.
        if (adSize == AdSize.MEDIUM || adSize == AdSize.BANNER || adSize == AdSize.LARGER) {
            height = 250;
        }
        // A context that is not an Activity makes this cast throw ClassCastException.
        adView = new BannerView((Activity) context, adUnitId, new UnityBannerSize(width, height));
        adView.setListener(new BannerView.IListener() {

            @Override
            public void onBannerLoaded(BannerView bannerView) {
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onBannerClick(BannerView bannerView) {
                if (adListener != null) {
                    // A click is reported as onAdOpened.
                    adListener.onAdOpened();
                }
            }

            @Override
            public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo) {
                if (adListener != null) {
                    adListener.onAdError();
                }
            }

            @Override
            public void onBannerLeftApplication(BannerView bannerView) {
                if (adListener != null) {
                    // Leaving the app is reported as onAdClosed.
                    adListener.onAdClosed();
                }
            }
        });
    }

    @Override
    public void setAdsize(AdSize adsize) {
        this.adsize = adsize;
    }

    @Override
    public View getAdView() {
        return adView;
    }

    @Override
    public void loadAd() {
        // The result arrives through the listener set in the constructor; only the request itself
        // is logged here.
        adView.load();

        logAdsEvent.logLoad();
    }
}
