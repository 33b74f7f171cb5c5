/*
 * Layout ids for the video lists' items, taken from R. The fields item_folder_list,
 * item_private_video_grid and item_private_video_list hold the ids of layouts with other names.
 */
package app.video.player;

import com.filter.hdcamera.prok.R;

public final class LayoutIds {
    public static final int item_folder_grid = R.layout.item_folder_grid;
    public static final int item_folder_list = R.layout.item_video_folder_list;
    public static final int item_play_list = R.layout.item_play_list;
    public static final int item_preset = R.layout.item_preset;
    public static final int item_private_video_grid = R.layout.item_video_grid;
    public static final int item_private_video_list = R.layout.item_video_list;
}
