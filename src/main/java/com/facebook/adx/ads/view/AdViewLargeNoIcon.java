package com.facebook.adx.ads.view;

import android.content.Context;

import com.filter.hdcamera.prok.R;

/**
 * Native ad in the large layout without an icon: cover, title, text and button.
 */
public class AdViewLargeNoIcon extends BaseAdView {
    public AdViewLargeNoIcon(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        inflate(getContext(), R.layout.adx_native_large_no_icon, this);
    }
}
