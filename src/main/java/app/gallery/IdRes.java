package app.gallery;

/**
 * View ids of the gallery grids, from R.
 */
public final class IdRes {
    public static final int cgallery_mask = R.id.cgallery_mask;
    public static final int cgallery_grid_picker_count = R.id.cgallery_grid_picker_count;
    public static final int cgallery_image_thumb = R.id.cgallery_image_thumb;
    public static final int cgallery_image_masking = R.id.cgallery_image_masking;
    public static final int cgallery_image_checkbox = R.id.cgallery_image_checkbox;
    public static final int cgallery_video_thumb = R.id.cgallery_video_thumb;
    public static final int cgallery_video_masking = R.id.cgallery_video_masking;
    public static final int cgallery_video_checkbox = R.id.cgallery_video_checkbox;
    public static final int cgallery_video_duration = R.id.cgallery_video_duration;
    public static final int cgallery_timeline = R.id.cgallery_timeline;
    public static final int cgallery_location = R.id.cgallery_location;
}
