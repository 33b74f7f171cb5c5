package app.gallery;

/**
 * Styles of the gallery screens, from R.
 */
public final class StyleRes {
    public static final int cgallery_MaterialComponents_MaterialAlertDialog = R.style.cgallery_MaterialComponents_MaterialAlertDialog;
}
