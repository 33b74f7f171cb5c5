package app.video.player;

import com.filter.hdcamera.prok.R;

public final class ViewIds {
    public static final int cl_playlist_item = R.id.cl_playlist_item;
    public static final int iv_remove = R.id.iv_remove;
    public static final int iv_thumb = R.id.iv_thumb;
    public static final int tv_duration = R.id.tv_duration;
    public static final int tv_preset = R.id.tv_preset;
    public static final int tv_title = R.id.tv_title;
}
