/*
 * Mirrors the app's generated ids of three string arrays into this package, keeping R's names.
 */
package lib.media.video;

import com.filter.hdcamera.prok.R;

public final class StringArrayIds {
    public static final int video_eq_name = R.array.video_eq_name;
    public static final int video_eq_room = R.array.video_eq_room;
    public static final int video_eq_value = R.array.video_eq_value;
}
