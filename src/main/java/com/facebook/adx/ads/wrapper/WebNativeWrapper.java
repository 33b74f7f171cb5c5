/*
 * Lets a web page stand in for a native ad. init runs from the base constructor and makes a
 * WebView whose client reports the page's result. loadAd keeps the layout and loads the unit id as
 * a URL. A finished, error-free page then replaces the layout's content.
 */
package com.facebook.adx.ads.wrapper;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.adx.ads.AdListener;
import com.facebook.adx.ads.view.BaseAdView;

/**
 * A native ad that is a web page: the page at the unit id takes the place of the layout's
 * content once it has loaded.
 */
public class WebNativeWrapper extends NativeWrapper {
    /**
     * These fields have no initializers because init runs inside the superclass constructor. Field
     * initializers run after that and would overwrite what init set.
     */
    private WebView webView;
    private BaseAdView adView;
    private boolean failed;

    public WebNativeWrapper(Context context, String url, AdListener adListener, AdSize adSize) {
        super(context, url, adListener, adSize);
    }

    @Override
    public void init() {
        webView = new WebView(getContext());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                failed = true;
                getAdListener().onAdError();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // WebView still calls onPageFinished after an error, so this flag keeps a failed
                // page from being shown and reported as loaded.
                if (failed) return;
                showAd();
                getAdListener().onAdLoaded();
            }
        });
    }

    @Override
    public void loadAd(BaseAdView adView) {
        this.adView = adView;
        failed = false;
        webView.loadUrl(getUnitId());
    }

    @Override
    public void showAd() {
        ViewGroup container = (ViewGroup) adView.getAdContainer();
        container.removeAllViews();
        container.addView(webView);
        adView.stopLoading();
    }
}
