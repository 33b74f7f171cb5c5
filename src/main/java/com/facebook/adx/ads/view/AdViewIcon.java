package com.facebook.adx.ads.view;

import android.content.Context;

import com.filter.hdcamera.prok.R;

/**
 * Native ad in the icon layout: icon, title and button.
 */
public class AdViewIcon extends BaseAdView {
    public AdViewIcon(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        inflate(getContext(), R.layout.adx_native_icon, this);
    }
}
