/*
 * Copies the ic_no_file and ic_no_video drawable ids from R.
 */
package app.video;

import com.filter.hdcamera.prok.R;

public final class DrawableIds {
    public static final int ic_no_file = R.drawable.ic_no_file;
    public static final int ic_no_video = R.drawable.ic_no_video;
}
