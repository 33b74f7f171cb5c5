package app.video.player;

import com.filter.hdcamera.prok.R;

public final class LayoutIds {
    public static final int item_play_list = R.layout.item_play_list;
    public static final int item_preset = R.layout.item_preset;
}
