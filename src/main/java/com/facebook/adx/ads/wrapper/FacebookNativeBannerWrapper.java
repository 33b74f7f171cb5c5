/*
 * Loads an Audience Network native banner ad and binds it into a caller-supplied BaseAdView. init
 * must run before loadAd: it creates the NativeAdLayout, the NativeBannerAd and the listener that
 * loadAd attaches. When the ad loads, that listener notifies the AdListener, logs the result and
 * calls showAd. showAd writes the text assets, swaps the icon placeholder for a MediaView,
 * rebuilds the AdOptionsView next to the ad container, and registers the view and its clickable
 * children for interaction. The static counter supplies view ids on API levels below 17.
 */
package com.facebook.adx.ads.wrapper;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.adx.ads.AdListener;
import com.facebook.adx.ads.AdNetwork;
import com.facebook.adx.ads.AdsType;
import com.facebook.adx.ads.AdsUtils;
import com.facebook.adx.ads.From;
import com.facebook.adx.ads.LogAdsEvent;
import com.facebook.adx.ads.view.BaseAdView;
import com.facebook.adx.commons.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class FacebookNativeBannerWrapper extends NativeWrapper {
    private NativeAdListener adListener;
    private LogAdsEvent logAdsEvent;
    private BaseAdView adView;
    private NativeBannerAd nativeAd;
    private NativeAdLayout nativeAdLayout;
    private Context context;
    private AdOptionsView adOptionsView;
    /**
     * Shared by all instances; it starts at 1 and is used only for pre-API 17 id generation.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    public FacebookNativeBannerWrapper(Context c, String unitId, AdListener adListener, AdSize adSize) {
        super(c, unitId, adListener, adSize);
        context = c;
        this.logAdsEvent = new LogAdsEvent(c, AdNetwork.FB, AdsType.NATIVE, From.INAPP, unitId);
    }

    @Override
    public void init() {
        AdsUtils.initTestMode(getContext());
        nativeAdLayout = new NativeAdLayout(getContext());
        // Full width and wrap-content height, used as the layout that the AdOptionsView is
        // attached to.
        nativeAdLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        nativeAd = new NativeBannerAd(getContext(), getUnitId());
        adListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                if (getAdListener() != null) {
                    getAdListener().onAdError();
                }
                logAdsEvent.logError(adError.getErrorCode());
                LogUtils.log("Facebook Native Banner error: " + getUnitId() + " - Code: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (getAdListener() != null) {
                    getAdListener().onAdLoaded();
                }
                logAdsEvent.logRequestSuccess();
                // showAd runs straight from the load callback, so the ad's assets are available
                // when the views are filled.
                showAd();
            }

            @Override
            public void onAdClicked(Ad ad) {
                logAdsEvent.logClick();
            }

            // Impressions are reported to the app as onAdOpened.
            @Override
            public void onLoggingImpression(Ad ad) {
                if (getAdListener() != null) {
                    getAdListener().onAdOpened();
                }
                logAdsEvent.logImpression();
            }
        };
    }

    @Override
    public void loadAd(BaseAdView adView) {
        // Must be stored before the request, since showAd reads it when the load completes.
        this.adView = adView;
        try {
            // If init has not run, nativeAd is null; the exception is caught and printed, so
            // nothing loads and logLoad is skipped.
            nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(adListener).build());
            logAdsEvent.logLoad();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showAd() {
        adView.setVisibility(View.VISIBLE);
        MediaView adIconView = replaceWithAdIconView(adView.getAdIconView());
        if (adView.getAdTitleView() != null) {
            adView.getAdTitleView().setText(nativeAd.getAdHeadline());
        }
        if (adView.getAdActionView() != null) {
            adView.getAdActionView().setText(nativeAd.getAdCallToAction());
        }
        if (adView.getAdDescriptionView() != null) {
            adView.getAdDescriptionView().setText(nativeAd.getAdBodyText());
        }
        if (adView.getAdvertiserView() != null) {
            if (nativeAd.getAdvertiserName() != null)
                adView.getAdvertiserView().setText(nativeAd.getAdvertiserName());
        }
        if (adView.getStoreView() != null) {
            // The store view is always hidden for this ad type.
            adView.getStoreView().setVisibility(View.GONE);
        }
        // Only the action, icon, title and description views become clickable; the advertiser view
        // is filled but not included.
        List<View> clickableViews = new ArrayList<>();
        if (adView.getAdActionView() != null) {
            clickableViews.add(adView.getAdActionView());
        }
        if (adIconView != null) {
            clickableViews.add(adIconView);
        }
        if (adView.getAdTitleView() != null) {
            clickableViews.add(adView.getAdTitleView());
        }
        if (adView.getAdDescriptionView() != null) {
            clickableViews.add(adView.getAdDescriptionView());
        }
        // Clearing the container and detaching the previous options view keeps repeated showAd
        // calls from stacking duplicate AdChoices views.
        adView.getAdChoiceView().removeAllViews();
        if (adOptionsView != null && adOptionsView.getParent() != null) {
            ((ViewGroup) adOptionsView.getParent()).removeView(adOptionsView);
        }

        adOptionsView = new AdOptionsView(getContext(), nativeAd, nativeAdLayout);
        // A fresh unique id keeps the options view from clashing with ids already in the layout.
        adOptionsView.setId(createIdView());
        FrameLayout.LayoutParams adChoiseFacebook = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adChoiseFacebook.gravity = Gravity.END | Gravity.TOP;
        adOptionsView.setLayoutParams(adChoiseFacebook);
        // The provided AdChoices container stays hidden; the options view goes into the ad
        // container's parent instead, pinned to the top-end corner.
        adView.getAdChoiceView().setVisibility(View.GONE);
        ((ViewGroup) adView.getAdContainer().getParent()).addView(adOptionsView);

        // Clearing any earlier registration first lets showAd run again on the same ad.
        nativeAd.unregisterView();
        // The whole adView is the tracked view, the swapped icon serves as the ad's media view,
        // and only the listed children react to clicks.
        nativeAd.registerViewForInteraction(
                adView,
                adIconView,
                clickableViews);
    }

    /**
     * Returns null for a missing or detached placeholder; otherwise the MediaView takes the
     * placeholder's id, layout params and child index.
     */
    private MediaView replaceWithAdIconView(View view) {
        if (view == null) {
            return null;
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(view);
            MediaView adIconView = new MediaView(getContext());
            adIconView.setId(view.getId());
            adIconView.setLayoutParams(view.getLayoutParams());
            parent.removeView(view);
            parent.addView(adIconView, index);
            return adIconView;
        }
        return null;
    }

    /**
     * From API 17 on, the platform generator is used. Below that, a compare-and-set loop advances
     * the shared counter and retries if another thread changed it in the meantime. For example, a
     * current value of 16777215 returns 16777215 and wraps the counter back to 1.
     */
    protected int createIdView() {
        int result;
        if (Build.VERSION.SDK_INT < 17) {
            int newValue;
            do {
                result = sNextGeneratedId.get();
                newValue = result + 1;
                if (newValue > 16777215) newValue = 1;
            } while (!sNextGeneratedId.compareAndSet(result, newValue));
        } else result = View.generateViewId();
        return result;
    }
}
