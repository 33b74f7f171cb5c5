package com.facebook.adx.ads.view;

import android.content.Context;

import com.filter.hdcamera.prok.R;

/**
 * Native ad in the small row: icon, title, text and button.
 */
public class AdViewSmall extends BaseAdView {
    public AdViewSmall(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        inflate(getContext(), R.layout.adx_native_small, this);
    }
}
