/*
 * Copies five layout ids from R, two fragment layouts and three dialog layouts, each holding the
 * same int as its R field.
 */
package app.video;

import com.filter.hdcamera.prok.R;

public final class LayoutIds {
    public static final int fragment_email = R.layout.fragment_email;
    public static final int fragment_list = R.layout.fragment_list;
    public static final int layout_delete_dialog = R.layout.layout_delete_dialog;
    public static final int layout_dialog_details = R.layout.layout_dialog_details;
    public static final int layout_dialog_rename = R.layout.layout_dialog_rename;
}
