/*
 * Fetches one house ad from MonsterAd on each load and reports within the same call whether there
 * was one. showAd then fills a new large layout with it and opens it in a full-screen dialog,
 * which onDestroy dismisses.
 */
package com.facebook.adx.ads.view;

import android.app.Dialog;
import android.content.Context;

import com.facebook.adx.ads.AdListener;
import com.facebook.adx.ads.From;
import com.facebook.adx.ads.wrapper.AdWrapper;
import com.facebook.adx.commons.ViewUtils;
import com.facebook.adx.commons.ad.MonsterAd;

/**
 * The house full-screen ad: the next house ad in the large layout, shown in a full-screen
 * dialog; it fails to load when there is none.
 */
public class InterstitialAd implements AdWrapper {
    private Context context;
    private AdListener adListener;
    private MonsterAd monsterAd;
    private Dialog dialog;

    public InterstitialAd(Context context, String placement, AdListener adListener, From from) {
        this.context = context;
        this.adListener = adListener;
    }

    @Override
    public void loadAd() {
        // A null answer means no house ad is left to show, and the listener gets an error before
        // this call returns.
        monsterAd = MonsterAd.next(context);
        if (monsterAd == null) {
            adListener.onAdError();
        } else {
            adListener.onAdLoaded();
        }
    }

    @Override
    public void showAd() {
        // Call this only after isAdLoaded is true, because filling the layout reads the stored
        // house ad's fields.
        AdViewLarge adView = new AdViewLarge(context);
        adView.showAd(monsterAd);
        dialog = ViewUtils.showFullScreen(context, adView, adListener);
    }

    @Override
    public boolean isAdLoaded() {
        return monsterAd != null;
    }

    @Override
    public void onDestroy() {
        if (dialog != null) dialog.dismiss();
    }
}
