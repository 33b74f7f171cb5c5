/*
 * Serves the house ad through the native chain. loadAd keeps the layout and fetches the next house
 * ad. When there is one, loadAd fills the layout and reports success, all within the call.
 */
package com.facebook.adx.ads.view;

import android.content.Context;

import com.facebook.adx.ads.AdListener;
import com.facebook.adx.ads.wrapper.AdSize;
import com.facebook.adx.ads.wrapper.NativeWrapper;
import com.facebook.adx.commons.ad.MonsterAd;

/**
 * The house native ad: fills the layout with the next house ad, or fails when there is none.
 */
public class NativeAd extends NativeWrapper {
    private BaseAdView adView;
    private MonsterAd monsterAd;

    public NativeAd(Context context, String unitId, AdListener adListener, AdSize adSize) {
        super(context, unitId, adListener, adSize);
    }

    /**
     * Nothing is made ahead of time, because each load fetches its own house ad.
     */
    @Override
    public void init() {
    }

    @Override
    public void loadAd(BaseAdView adView) {
        this.adView = adView;
        monsterAd = MonsterAd.next(getContext());
        if (monsterAd == null) {
            getAdListener().onAdError();
            return;
        }
        // The layout is filled before onAdLoaded, so the listener is told only once the content is
        // in place.
        showAd();
        getAdListener().onAdLoaded();
    }

    @Override
    public void showAd() {
        adView.showAd(monsterAd);
    }
}
