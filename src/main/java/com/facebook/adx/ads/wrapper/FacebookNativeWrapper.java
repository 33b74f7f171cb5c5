/*
 * Loads a native ad through the Facebook ads SDK and binds it into a BaseAdView that the caller
 * supplies. init must run before anything else: it creates the NativeAdLayout, the NativeAd and a
 * listener that forwards error, load and impression events to the AdListener and to LogAdsEvent.
 * loadAd stores the target view and starts the request. On success the listener calls showAd
 * itself. showAd swaps the view's icon and cover placeholders for SDK MediaViews in place, fills
 * the text fields, registers the clickable views and puts a single fresh AdOptionsView beside the
 * ad container.
 */
package com.facebook.adx.ads.wrapper;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.adx.ads.AdListener;
import com.facebook.adx.ads.AdNetwork;
import com.facebook.adx.ads.AdsType;
import com.facebook.adx.ads.AdsUtils;
import com.facebook.adx.ads.From;
import com.facebook.adx.ads.LogAdsEvent;
import com.facebook.adx.ads.MediaView1x2;
import com.facebook.adx.ads.view.BaseAdView;
import com.facebook.adx.ads.view.Countdown;
import com.facebook.adx.commons.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class FacebookNativeWrapper extends NativeWrapper {
    private final String TAG = getClass().getSimpleName();
    private NativeAd nativeAd;
    private NativeAdListener nativeAdListener;
    private Context context;
    private LogAdsEvent logAdsEvent;
    /**
     * Created in init and handed to every AdOptionsView that showAd builds.
     */
    private NativeAdLayout nativeAdLayout;
    /**
     * Set by loadAd and read by showAd, which dereferences it, so showAd must not run before
     * loadAd.
     */
    private BaseAdView adView;

    public FacebookNativeWrapper(final Context context, final String adUnitId, AdListener adListener, AdSize adSize) {
        super(context, adUnitId, adListener, adSize);
        this.context = context;

        // Every event from this wrapper is tagged as an in-app native request from the FB network
        // for this unit id.
        logAdsEvent = new LogAdsEvent(context, AdNetwork.FB, AdsType.NATIVE, From.INAPP, adUnitId);
    }

    @Override
    public void init() {
        AdsUtils.initTestMode(getContext());
        nativeAdLayout = new NativeAdLayout(getContext());
        // Fills the parent's width and lets the height follow the content.
        nativeAdLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        nativeAd = new NativeAd(getContext(), getUnitId());
        // The listener is only built here; loadAd attaches it to the request through the load
        // config.
        nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
                if (getAdListener() != null) {
                    getAdListener().onAdError();
                }
                // The numeric error code goes to the event log, while the readable message goes to
                // the debug log.
                logAdsEvent.logError(adError.getErrorCode());
                LogUtils.log("Facebook Native Large error: " + getUnitId() + " - Code: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                if (getAdListener() != null) {
                    getAdListener().onAdLoaded();
                }
                logAdsEvent.logRequestSuccess();
                // The view is filled straight from the load callback, after the AdListener has
                // heard onAdLoaded.
                showAd();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
                logAdsEvent.logClick();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
                if (getAdListener() != null) {
                    // The SDK's impression callback is reported to the AdListener as onAdOpened.
                    getAdListener().onAdOpened();
                }
                logAdsEvent.logImpression();
            }
        };

    }

    @Override
    public void loadAd(BaseAdView adView) {
        this.adView = adView;
        nativeAd.loadAd(
                nativeAd.buildLoadAdConfig()
                        .withAdListener(nativeAdListener)
                        .build());

        // Logged right after the request is started, before any result arrives.
        logAdsEvent.logLoad();
    }

    @Override
    public void showAd() {
        adView.setVisibility(View.VISIBLE);
        View cover = adView.getAdCoverView();
        // Both placeholders are swapped before the check below, so the view stays visible and may
        // already hold one MediaView even when nothing gets bound.
        MediaView iconView = replaceWithAdIconView(adView.getAdIconView());
        MediaView mediaView = replaceWithMediaView(cover);

        // Binding happens only when both the icon and cover placeholders were attached to a parent
        // and could be replaced.
        if (iconView != null && mediaView != null) {
            if (adView.getAdTitleView() != null) {
                adView.getAdTitleView().setText(nativeAd.getAdHeadline());
            }
            if (adView.getAdActionView() != null) {
                adView.getAdActionView().setText(nativeAd.getAdCallToAction());
            }
            if (adView.getAdDescriptionView() != null) {
                adView.getAdDescriptionView().setText(nativeAd.getAdBodyText());
            }
            // Only the advertiser name is checked for null before it is set; the other texts are
            // set with whatever the SDK returns.
            if (adView.getAdvertiserView() != null && nativeAd.getAdvertiserName() != null) {
                adView.getAdvertiserView().setText(nativeAd.getAdvertiserName());
            }
            if (adView.getStoreView() != null) {
                adView.getStoreView().setVisibility(View.GONE);
            }

            // The media view is not in this list; it is passed to registerViewForInteraction as
            // its own argument.
            List<View> clickableViews = new ArrayList<>();
            if (adView.getAdActionView() != null) {
                clickableViews.add(adView.getAdActionView());
            }
            if (iconView != null) {
                clickableViews.add(iconView);
            }
            if (adView.getAdTitleView() != null) {
                clickableViews.add(adView.getAdTitleView());
            }
            if (adView.getAdDescriptionView() != null) {
                clickableViews.add(adView.getAdDescriptionView());
            }
            if (adView.getAdRating() != null) {
                clickableViews.add(adView.getAdRating());
            }

            // Releases the views from any earlier registration of this NativeAd before the new set
            // is registered.
            nativeAd.unregisterView();

            nativeAd.registerViewForInteraction(
                    adView,
                    mediaView,
                    iconView,
                    clickableViews);

            // The AdChoice container is emptied and hidden; the options view goes into the ad
            // container's parent instead.
            adView.getAdChoiceView().removeAllViews();
            AdOptionsView adOptionsView = new AdOptionsView(getContext(), nativeAd, nativeAdLayout);
            FrameLayout.LayoutParams adChoiseFacebook = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // Asks for the top-end corner, which takes effect when the parent positions children
            // by gravity.
            adChoiseFacebook.gravity = Gravity.END | Gravity.TOP;
            adOptionsView.setLayoutParams(adChoiseFacebook);
            adView.getAdChoiceView().setVisibility(View.GONE);
            ViewGroup adContainerParent = (ViewGroup) adView.getAdContainer().getParent();
            // Scans from the end so that each removal leaves the indices still to be visited
            // unchanged. For example, with children [A, Opt, Opt], i=2 and i=1 are removed and i=0
            // is kept. This ensures only the options view added below remains.
            for (int i = adContainerParent.getChildCount() - 1; i >= 0; i--) {
                if (adContainerParent.getChildAt(i) instanceof AdOptionsView) {
                    adContainerParent.removeViewAt(i);
                }
            }
            adContainerParent.addView(adOptionsView);

            if (adView instanceof Countdown) {
                ((Countdown) adView).startCountdown();
            }

            // Ends the view's loading state only after everything above has been bound.
            adView.stopLoading();
        }
    }

    /**
     * Puts a plain MediaView at the same index, with the same id and layout params, and returns
     * it. Returns null for a null or detached view.
     */
    private MediaView replaceWithAdIconView(View view) {
        if (view == null) {
            return null;
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(view);
            MediaView mediaView = new MediaView(getContext());
            mediaView.setId(view.getId());
            mediaView.setLayoutParams(view.getLayoutParams());
            parent.removeView(view);
            parent.addView(mediaView, index);
            return mediaView;
        }
        return null;
    }

    /**
     * Works like replaceWithAdIconView but uses a MediaView1x2, and logs a message when the view
     * has no parent.
     */
    private MediaView replaceWithMediaView(View view) {
        if (view == null) {
            return null;
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(view);
            MediaView mediaView = new MediaView1x2(getContext());
            mediaView.setId(view.getId());
            mediaView.setLayoutParams(view.getLayoutParams());
            parent.removeView(view);
            parent.addView(mediaView, index);
            return mediaView;
        }
        LogUtils.log("Cannot replace mediaview");
        return null;
    }
}
