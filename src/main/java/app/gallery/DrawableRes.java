package app.gallery;

/**
 * Drawables of the gallery grids and screens, from R.
 */
public final class DrawableRes {
    public static final int icon_photo2 = R.drawable.icon_photo2;
    public static final int icon_photo6 = R.drawable.icon_photo6;
    public static final int common_btn_back = R.drawable.common_btn_back;
}
