/*
 * Resource ids of the colours used by the video player screens, taken from R.
 */
package app.video.player;

import com.filter.hdcamera.prok.R;

public final class ColorIds {
    public static final int colorAccent = R.color.colorAccent;
    public static final int colorPlayListBackground = R.color.colorPlayListBackground;
    public static final int textColorSecondary = R.color.textColorSecondary;
}
