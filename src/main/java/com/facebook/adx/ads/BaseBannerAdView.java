/*
 * Banner variant whose class name makes initFromConfig leave out the extra AdView, so only
 * configured networks and MY are tried.
 */
package com.facebook.adx.ads;

import android.content.Context;
import android.util.AttributeSet;

public class BaseBannerAdView extends BaseAdView {

    public BaseBannerAdView(Context context) {
        super(context);
    }

    public BaseBannerAdView(Context context, String placementName) {
        super(context, placementName);
    }

    public BaseBannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
