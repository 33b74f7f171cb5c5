package com.facebook.adx.ads.view;

import android.content.Context;

import com.filter.hdcamera.prok.R;

/**
 * Native ad in the text-only layout: title, text and button.
 */
public class AdViewSimple extends BaseAdView {
    public AdViewSimple(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        inflate(getContext(), R.layout.adx_native_simple, this);
    }
}
