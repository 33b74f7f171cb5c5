package com.facebook.adx.ads.view;

import android.content.Context;

import com.filter.hdcamera.prok.R;

/**
 * Native ad in the large layout: cover, icon, title, advertiser, rating, text, store and button.
 */
public class AdViewLarge extends BaseAdView {
    public AdViewLarge(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        inflate(getContext(), R.layout.adx_native_large, this);
    }
}
