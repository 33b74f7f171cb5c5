/*
 * Copies string ids from R under the same names; each value is an id to pass to getString or a
 * dialog builder, not the text itself.
 */
package app.gallery;

/**
 * Strings of the gallery screens, from R.
 */
public final class StringRes {
    public static final int cgallery_action_favorites = R.string.cgallery_action_favorites;
    public static final int cgallery_action_private = R.string.cgallery_action_private;
    public static final int cgallery_cancel = R.string.cgallery_cancel;
    public static final int cgallery_delete = R.string.cgallery_delete;
    /**
     * The values are ints fixed when the class initializes, so a resource edit that keeps the name
     * needs no change here.
     */
    public static final int cgallery_if_cancel_favorites = R.string.cgallery_if_cancel_favorites;
    public static final int cgallery_if_decryption = R.string.cgallery_if_decryption;
    public static final int cgallery_if_deleteSelected = R.string.cgallery_if_deleteSelected;
    public static final int cgallery_if_deleteSelectedPermanently = R.string.cgallery_if_deleteSelectedPermanently;
    public static final int cgallery_if_moveSelected2Private = R.string.cgallery_if_moveSelected2Private;
    public static final int cgallery_if_selectAll = R.string.cgallery_if_selectAll;
    public static final int cgallery_move = R.string.cgallery_move;
    public static final int cgallery_ok = R.string.cgallery_ok;
    /**
     * Like the rest, a string resource id; its text can differ by locale while this int stays the
     * same.
     */
    public static final int cgallery_private_inputPinCode = R.string.cgallery_private_inputPinCode;
    public static final int cgallery_selectAll = R.string.cgallery_selectAll;
    public static final int cgallery_share = R.string.cgallery_share;
}
