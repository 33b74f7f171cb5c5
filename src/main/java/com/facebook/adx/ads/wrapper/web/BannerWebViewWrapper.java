/*
 * Serves a web page as a banner. The WebView itself is the banner's view, and loadAd loads the
 * unit id as a URL. The page client reports success or failure to the app's listener.
 */
package com.facebook.adx.ads.wrapper.web;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.adx.ads.AdListener;
import com.facebook.adx.ads.wrapper.AdSize;
import com.facebook.adx.ads.wrapper.BannerAdWrapper;

/**
 * A banner that is the web page at the unit id.
 */
public class BannerWebViewWrapper implements BannerAdWrapper {
    private WebView webView;
    private String url;
    private boolean failed;

    public BannerWebViewWrapper(Context context, String url, final AdListener adListener) {
        this.url = url;
        webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                failed = true;
                adListener.onAdError();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished also follows an error, so the flag stops a failed page from also
                // counting as a success.
                if (!failed) adListener.onAdLoaded();
            }
        });
    }

    /**
     * The page lays itself out in whatever room the container gives.
     */
    @Override
    public void setAdsize(AdSize adSize) {
    }

    @Override
    public View getAdView() {
        return webView;
    }

    @Override
    public void loadAd() {
        // The flag is cleared on each load so an earlier failure doesn't block a later success.
        failed = false;
        webView.loadUrl(url);
    }
}
