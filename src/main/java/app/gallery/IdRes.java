/*
 * Copies view ids from R into constants named exactly like the R.id fields. Each constant holds
 * the same int as its R.id field, so findViewById finds the same view with either.
 */
package app.gallery;

/**
 * View ids of the gallery grids and screens, from R.
 */
public final class IdRes {
    public static final int cgallery_mask = R.id.cgallery_mask;
    public static final int cgallery_grid_picker_count = R.id.cgallery_grid_picker_count;
    /**
     * The image grid cell's views: ImageViewHolder in BaseMediaGridAdapter looks up its thumbnail,
     * mask and checkbox by these ids, and the thumbnail also gets the item id as its transition
     * name.
     */
    public static final int cgallery_image_thumb = R.id.cgallery_image_thumb;
    public static final int cgallery_image_masking = R.id.cgallery_image_masking;
    public static final int cgallery_image_checkbox = R.id.cgallery_image_checkbox;
    /**
     * The video grid cell's views: the same three as the image cell, plus the duration text that
     * VideoViewHolder fills from TimeFormatUtils.formatDuration when a new item is bound.
     */
    public static final int cgallery_video_thumb = R.id.cgallery_video_thumb;
    public static final int cgallery_video_masking = R.id.cgallery_video_masking;
    public static final int cgallery_video_checkbox = R.id.cgallery_video_checkbox;
    public static final int cgallery_video_duration = R.id.cgallery_video_duration;
    public static final int cgallery_timeline = R.id.cgallery_timeline;
    public static final int cgallery_location = R.id.cgallery_location;
    public static final int cgallery_album_children_recyclerView = R.id.cgallery_album_children_recyclerView;
    /**
     * The grid adapter reads none of the constants from here on. Each line names its R field
     * directly, so renaming that resource stops this class from compiling until the line follows.
     */
    public static final int cgallery_favorite_bottom_selected = R.id.cgallery_favorite_bottom_selected;
    public static final int cgallery_favorite_recyclerView = R.id.cgallery_favorite_recyclerView;
    public static final int cgallery_favorites_action_add2album = R.id.cgallery_favorites_action_add2album;
    public static final int cgallery_favorites_action_cancelFavorites = R.id.cgallery_favorites_action_cancelFavorites;
    public static final int cgallery_favorites_action_move2Private = R.id.cgallery_favorites_action_move2Private;
    public static final int cgallery_favorites_action_select = R.id.cgallery_favorites_action_select;
    public static final int cgallery_favorites_no_favorites = R.id.cgallery_favorites_no_favorites;
    public static final int cgallery_favorites_toolbar = R.id.cgallery_favorites_toolbar;
    public static final int cgallery_main_fragment_container = R.id.cgallery_main_fragment_container;
    public static final int cgallery_private_action_select = R.id.cgallery_private_action_select;
    public static final int cgallery_private_bottomBar = R.id.cgallery_private_bottomBar;
    public static final int cgallery_private_decryption = R.id.cgallery_private_decryption;
    public static final int cgallery_private_delete = R.id.cgallery_private_delete;
    public static final int cgallery_private_emailFragment = R.id.cgallery_private_emailFragment;
    public static final int cgallery_private_hide_layer = R.id.cgallery_private_hide_layer;
    public static final int cgallery_private_no_photos = R.id.cgallery_private_no_photos;
    public static final int cgallery_private_pinLockView = R.id.cgallery_private_pinLockView;
    public static final int cgallery_private_pin_dot = R.id.cgallery_private_pin_dot;
    public static final int cgallery_private_recyclerView = R.id.cgallery_private_recyclerView;
    public static final int cgallery_private_select_bar = R.id.cgallery_private_select_bar;
    public static final int cgallery_private_setPinCode = R.id.cgallery_private_setPinCode;
    public static final int cgallery_private_toolbar = R.id.cgallery_private_toolbar;
    public static final int cgallery_private_top_selected = R.id.cgallery_private_top_selected;
    /**
     * Like every constant here, a plain copy: changing an id in the layout resources changes R
     * and, through it, this value.
     */
    public static final int cgallery_retrievePassword = R.id.cgallery_retrievePassword;
}
