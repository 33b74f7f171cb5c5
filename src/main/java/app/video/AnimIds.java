/*
 * Copies the two layout animation ids, grid and list, from R.
 */
package app.video;

import com.filter.hdcamera.prok.R;

public final class AnimIds {
    public static final int layout_animation_grid = R.anim.layout_animation_grid;
    public static final int layout_animation_list = R.anim.layout_animation_list;
}
