/*
 * Turns a placement's native chain into a full-screen ad. A native container in the LARGER layout
 * loads in the background, and its success marks this wrapper loaded and tells the app's listener.
 * showAd puts the container in a full-screen dialog, which onDestroy dismisses.
 */
package com.facebook.adx.ads.wrapper.native_ad;

import android.app.Dialog;
import android.content.Context;

import com.facebook.adx.ads.AdListener;
import com.facebook.adx.ads.BaseAdListener;
import com.facebook.adx.ads.BaseNativeAdView;
import com.facebook.adx.ads.From;
import com.facebook.adx.ads.wrapper.AdSize;
import com.facebook.adx.ads.wrapper.AdWrapper;
import com.facebook.adx.commons.ViewUtils;

/**
 * A full-screen ad made of the placement's native chain in its large layout, shown in a
 * full-screen dialog once one of its networks has loaded.
 */
public class NativeInterstitialWrapper implements AdWrapper {
    private Context context;
    private AdListener adListener;
    private BaseNativeAdView nativeAdView;
    private Dialog dialog;
    private boolean loaded;

    public NativeInterstitialWrapper(Context context, final AdListener adListener, From from, String placement) {
        this.context = context;
        this.adListener = adListener;
        nativeAdView = new BaseNativeAdView(context, placement, AdSize.LARGER) {
            @Override
            public void onAdLoaded() {
                // The container's own handling runs first. Then the flag that isAdLoaded returns
                // is set, and the app hears of the load.
                super.onAdLoaded();
                loaded = true;
                adListener.onAdLoaded();
            }
        };
        // This listener forwards only errors. Its onAdLoaded stays empty because the override
        // above already reports success.
        nativeAdView.setAdListener(new BaseAdListener() {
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
        nativeAdView.loadAd();
    }

    @Override
    public void showAd() {
        // The dialog is kept so onDestroy can dismiss it, and a second showAd replaces the
        // reference.
        dialog = ViewUtils.showFullScreen(context, nativeAdView, adListener);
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
