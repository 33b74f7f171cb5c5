package com.facebook.adx.ads;

import android.content.Context;
import android.widget.ImageView;

/**
 * An ad's cover image: as high as 9/16 of its width.
 */
public class ImageView9x16 extends ImageView {
    public ImageView9x16(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(widthMeasureSpec) * 9 / 16;
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
