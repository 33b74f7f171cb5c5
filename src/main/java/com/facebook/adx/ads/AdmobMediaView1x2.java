/*
 * Sizes an AdMob media view to half its width, ignoring whatever height the parent offers.
 */
package com.facebook.adx.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.MediaView;

/**
 * An AdMob cover: half as high as it is wide.
 */
public class AdmobMediaView1x2 extends MediaView {
    public AdmobMediaView1x2(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A 360 px width gives 180 px, and EXACTLY makes the view take that height.
        int height = MeasureSpec.getSize(widthMeasureSpec) / 2;
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
