/*
 * Turns a placement's banner chain into a full-screen ad. A banner container sized MEDIUM loads in
 * the background, and its success marks this wrapper loaded and tells the app's listener. showAd
 * puts the container in a full-screen dialog, which onDestroy dismisses.
 */
package com.facebook.adx.ads.wrapper.banner;

import android.app.Dialog;
import android.content.Context;

import com.facebook.adx.ads.AdListener;
import com.facebook.adx.ads.BaseAdListener;
import com.facebook.adx.ads.BaseAdView;
import com.facebook.adx.ads.From;
import com.facebook.adx.ads.wrapper.AdSize;
import com.facebook.adx.ads.wrapper.AdWrapper;
import com.facebook.adx.commons.ViewUtils;

/**
 * A full-screen ad made of the placement's banner chain at its MEDIUM size, shown in a
 * full-screen dialog once one of its networks has loaded.
 */
public class BannerInterstitialWrapper implements AdWrapper {
    private Context context;
    private AdListener adListener;
    private BaseAdView bannerView;
    private Dialog dialog;
    private boolean loaded;

    public BannerInterstitialWrapper(Context context, final AdListener adListener, From from, String placement) {
        this.context = context;
        this.adListener = adListener;
        bannerView = new BaseAdView(context, placement) {
            @Override
            public void onAdLoaded() {
                // Success comes from the container's own onAdLoaded override, because the listener
                // given below ignores it. This flag is what isAdLoaded returns.
                loaded = true;
                adListener.onAdLoaded();
            }
        };
        bannerView.setAdSize(AdSize.MEDIUM);
        // Only errors are forwarded to the app, and the container's open and close are dropped.
        // showAd hands the app's listener to the full-screen dialog instead.
        bannerView.setBaseAdListener(new BaseAdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdError() {
                adListener.onAdError();
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void loadAd() {
        bannerView.loadAd();
    }

    @Override
    public void showAd() {
        dialog = ViewUtils.showFullScreen(context, bannerView, adListener);
    }

    @Override
    public boolean isAdLoaded() {
        return loaded;
    }

    @Override
    public void onDestroy() {
        if (dialog != null) dialog.dismiss();
    }
}
