/*
 * Gives code in lib.media.video the app's generated view ids as constants of its own package; each
 * holds the value of the R.id field with the same name.
 */
package lib.media.video;

import com.filter.hdcamera.prok.R;

/**
 * Resource names are kept as they stand, so any id renamed or removed in the app's layouts stops
 * this class from compiling.
 */
public final class ViewIds {
    public static final int arc_3d = R.id.arc_3d;
    public static final int arc_3d_bg = R.id.arc_3d_bg;
    public static final int bass_level = R.id.bass_level;
    public static final int bass_level_bg = R.id.bass_level_bg;
    public static final int rotate_view_3d = R.id.rotate_view_3d;
    public static final int rotate_view_bass = R.id.rotate_view_bass;
    public static final int rv_eq = R.id.rv_eq;
    public static final int sb_100 = R.id.sb_100;
    public static final int sb_16k = R.id.sb_16k;
    public static final int sb_1k = R.id.sb_1k;
    public static final int sb_4k = R.id.sb_4k;
    public static final int sb_500 = R.id.sb_500;
    public static final int sb_volume = R.id.sb_volume;
    public static final int sb_volume_sound_track = R.id.sb_volume_sound_track;
    public static final int switch_eq = R.id.switch_eq;
    public static final int tv_l = R.id.tv_l;
    public static final int tv_preset = R.id.tv_preset;
    public static final int tv_r = R.id.tv_r;
    public static final int tv_room = R.id.tv_room;
}
