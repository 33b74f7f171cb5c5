// Stand-in for Audience Network's MediaView (the SDK is not served): an empty view in the place of an ad's image or video.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class MediaView extends RelativeLayout {
    public MediaView(Context context) {
        super(context);
    }
}
