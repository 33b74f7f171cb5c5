/*
 * Copies menu ids from R under the same names, for inflating the toolbar menus of the gallery
 * screens.
 */
package app.gallery;

/**
 * Menus of the gallery screens, from R.
 */
public final class MenuRes {
    public static final int cgallery_menu_favorites_toolbar = R.menu.cgallery_menu_favorites_toolbar;
    public static final int cgallery_menu_favorites_toolbar_select = R.menu.cgallery_menu_favorites_toolbar_select;
    public static final int cgallery_menu_private_toolbar = R.menu.cgallery_menu_private_toolbar;
}
