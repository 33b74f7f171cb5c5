/*
 * Gives code in lib.media.ui the app's generated view ids as constants of its own package, each
 * holding the value of the R.id field with the same name.
 */
package lib.media.ui;

import com.filter.hdcamera.prok.R;

/**
 * Names are kept exactly as the resource ids stand, so an id renamed or removed in the app's
 * layouts stops this class from compiling.
 */
public final class ViewIds {
    public static final int cl_bottom_container = R.id.cl_bottom_container;
    public static final int cl_container = R.id.cl_container;
    public static final int ib_play = R.id.ib_play;
    public static final int iv_back = R.id.iv_back;
    public static final int iv_eq = R.id.iv_eq;
    public static final int iv_floating_window = R.id.iv_floating_window;
    public static final int iv_fullscreen = R.id.iv_fullscreen;
    public static final int iv_lock = R.id.iv_lock;
    public static final int iv_more = R.id.iv_more;
    public static final int iv_mute = R.id.iv_mute;
    public static final int iv_next = R.id.iv_next;
    public static final int iv_play_list = R.id.iv_play_list;
    public static final int iv_previous = R.id.iv_previous;
    public static final int iv_screenshot = R.id.iv_screenshot;
    public static final int rl_top_container = R.id.rl_top_container;
    public static final int seek_bar = R.id.seek_bar;
    public static final int tv_current_position = R.id.tv_current_position;
    public static final int tv_duration = R.id.tv_duration;
    public static final int tv_title = R.id.tv_title;
}
