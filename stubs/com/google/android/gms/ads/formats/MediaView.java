// Stand-in for play-services-ads' MediaView (the AdMob SDK is not served): an empty view in the place of an ad's image or video.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }
}
