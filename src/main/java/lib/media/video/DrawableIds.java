/*
 * Mirrors the app's generated ic_bass_progress_bg drawable id into this package.
 */
package lib.media.video;

import com.filter.hdcamera.prok.R;

public final class DrawableIds {
    public static final int ic_bass_progress_bg = R.drawable.ic_bass_progress_bg;
}
