/*
 * Plural string id for a count of videos, taken from R.
 */
package app.video.player;

import com.filter.hdcamera.prok.R;

public final class StringIds {
    public static final int video_num = R.plurals.video_num;
}
