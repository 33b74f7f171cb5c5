package com.facebook.adx.ads.view;

import android.content.Context;
import android.view.View;

import com.facebook.adx.ads.wrapper.AdSize;
import com.facebook.adx.ads.wrapper.BannerAdWrapper;
import com.facebook.adx.commons.ad.MonsterAd;

/**
 * The house banner: the next house ad in the small layout, or no view when there is none, so
 * that the banner container moves on.
 */
public class AdView extends AdViewSmall implements BannerAdWrapper {
    private MonsterAd monsterAd;

    public AdView(Context context, AdSize adSize, String unitId) {
        super(context);
    }

    @Override
    public void setAdsize(AdSize adSize) {
        setAdSize(adSize);
    }

    @Override
    public View getAdView() {
        return monsterAd != null ? this : null;
    }

    @Override
    public void loadAd() {
        monsterAd = MonsterAd.next(getContext());
        if (monsterAd != null) showAd(monsterAd);
    }
}
