/*
 * Serves a web page as a full-screen ad. loadAd loads the URL in an off-screen WebView, whose
 * client records success or reports errors to the app's listener. showAd then puts that WebView in
 * a full-screen dialog. onDestroy dismisses the dialog and destroys the WebView, so the wrapper
 * can't be loaded again afterwards.
 */
package com.facebook.adx.ads.wrapper.web;

import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.adx.ads.AdListener;
import com.facebook.adx.ads.From;
import com.facebook.adx.ads.wrapper.AdWrapper;
import com.facebook.adx.commons.ViewUtils;

/**
 * A full-screen ad that is a web page: loaded in the background, then shown in a full-screen
 * dialog.
 */
public class WebInterstitialWrapper implements AdWrapper {
    private Context context;
    private AdListener adListener;
    private WebView webView;
    private String url;
    private Dialog dialog;
    private boolean loaded;
    private boolean failed;

    public WebInterstitialWrapper(Context context, final AdListener adListener, String id, From from, String url) {
        this.context = context;
        this.adListener = adListener;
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
                // WebView calls onPageFinished after a failed load too. Returning here keeps a
                // failed load from setting the flag and from reporting both outcomes.
                if (failed) return;
                loaded = true;
                adListener.onAdLoaded();
            }
        });
    }

    @Override
    public void loadAd() {
        // The flag is reset on each load because it is shared by every load of the same WebView.
        failed = false;
        webView.loadUrl(url);
    }

    @Override
    public void showAd() {
        dialog = ViewUtils.showFullScreen(context, webView, adListener);
    }

    @Override
    public boolean isAdLoaded() {
        return loaded;
    }

    @Override
    public void onDestroy() {
        if (dialog != null) dialog.dismiss();
        webView.destroy();
    }
}
