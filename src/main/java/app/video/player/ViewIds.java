/*
 * Ids of the views inside the video lists' item layouts, taken from R. Each field holds the R id
 * of the same name.
 */
package app.video.player;

import com.filter.hdcamera.prok.R;

public final class ViewIds {
    public static final int cb_select = R.id.cb_select;
    public static final int cl_playlist_item = R.id.cl_playlist_item;
    public static final int iv_cover = R.id.iv_cover;
    public static final int iv_more = R.id.iv_more;
    public static final int iv_new = R.id.iv_new;
    public static final int iv_remove = R.id.iv_remove;
    public static final int iv_thumb = R.id.iv_thumb;
    public static final int pb_play = R.id.pb_play;
    public static final int rl_shadow = R.id.rl_shadow;
    public static final int tv_duration = R.id.tv_duration;
    public static final int tv_num = R.id.tv_num;
    public static final int tv_preset = R.id.tv_preset;
    public static final int tv_size = R.id.tv_size;
    public static final int tv_title = R.id.tv_title;
}
