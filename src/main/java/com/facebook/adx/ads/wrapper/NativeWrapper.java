package com.facebook.adx.ads.wrapper;

import android.content.Context;

import com.facebook.adx.ads.AdListener;
import com.facebook.adx.ads.view.BaseAdView;

/**
 * One network's native ad, which fills an in-house layout. The constructor calls init, where a
 * network makes its ad objects.
 */
public abstract class NativeWrapper {
    private final Context context;
    private final String unitId;
    private final AdListener adListener;

    public NativeWrapper(Context context, String unitId, AdListener adListener, AdSize adSize) {
        this.context = context;
        this.unitId = unitId;
        this.adListener = adListener;
        init();
    }

    public abstract void init();

    public abstract void loadAd(BaseAdView adView);

    public abstract void showAd();

    public Context getContext() {
        return context;
    }

    public String getUnitId() {
        return unitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }
}
