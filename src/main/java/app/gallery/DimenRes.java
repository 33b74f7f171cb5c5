package app.gallery;

/**
 * Dimensions of the gallery grids, from R.
 */
public final class DimenRes {
    public static final int cgallery_maxGridViewItemSize = R.dimen.cgallery_maxGridViewItemSize;
}
