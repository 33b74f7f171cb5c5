package app.gallery;

/**
 * Drawables of the gallery grids, from R.
 */
public final class DrawableRes {
    public static final int icon_photo2 = R.drawable.icon_photo2;
    public static final int icon_photo6 = R.drawable.icon_photo6;
}
