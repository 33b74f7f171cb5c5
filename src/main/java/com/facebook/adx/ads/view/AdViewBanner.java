package com.facebook.adx.ads.view;

import android.content.Context;

import com.filter.hdcamera.prok.R;

/**
 * Native ad in the banner strip: cover, title and button.
 */
public class AdViewBanner extends BaseAdView {
    public AdViewBanner(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        inflate(getContext(), R.layout.adx_native_banner, this);
    }
}
