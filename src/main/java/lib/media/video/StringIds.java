/*
 * Mirrors the app's generated reverb string id into this package.
 */
package lib.media.video;

import com.filter.hdcamera.prok.R;

public final class StringIds {
    public static final int reverb = R.string.reverb;
}
