package app.gallery;

/**
 * Layouts of the gallery grids, from R.
 */
public final class LayoutRes {
    public static final int cgallery_image_grid_item = R.layout.cgallery_image_grid_item;
    public static final int cgallery_video_grid_item = R.layout.cgallery_video_grid_item;
    public static final int cgallery_title_grid_tiem = R.layout.cgallery_title_grid_tiem;
}
