/*
 * Copies four menu ids from R, each field holding the same int as its R namesake.
 */
package app.video;

import com.filter.hdcamera.prok.R;

public final class MenuIds {
    public static final int menu_action_mode = R.menu.menu_action_mode;
    public static final int menu_folder_item = R.menu.menu_folder_item;
    public static final int menu_video = R.menu.menu_video;
    public static final int menu_video_item = R.menu.menu_video_item;
}
