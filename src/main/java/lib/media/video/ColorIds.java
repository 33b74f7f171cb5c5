/*
 * Mirrors the app's generated colorAccent color id into this package.
 */
package lib.media.video;

import com.filter.hdcamera.prok.R;

public final class ColorIds {
    public static final int colorAccent = R.color.colorAccent;
}
