/*
 * Copies layout ids from R under the same names, for inflating the gallery's cells and screens.
 */
package app.gallery;

/**
 * Layouts of the gallery grids and screens, from R.
 */
public final class LayoutRes {
    /**
     * This and the next layout are the grid cells that BaseMediaGridAdapter inflates, setting each
     * cell's height from getItemSize.
     */
    public static final int cgallery_image_grid_item = R.layout.cgallery_image_grid_item;
    public static final int cgallery_video_grid_item = R.layout.cgallery_video_grid_item;
    public static final int cgallery_title_grid_tiem = R.layout.cgallery_title_grid_tiem;
    public static final int cgallery_fragment_favorite = R.layout.cgallery_fragment_favorite;
    public static final int cgallery_fragment_grid_picker_children = R.layout.cgallery_fragment_grid_picker_children;
    public static final int cgallery_fragment_private = R.layout.cgallery_fragment_private;
}
