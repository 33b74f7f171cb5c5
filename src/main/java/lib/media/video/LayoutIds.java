/*
 * Mirrors the app's generated ids of the three layouts named below into this package, one constant
 * per R.layout field of the same name.
 */
package lib.media.video;

import com.filter.hdcamera.prok.R;

public final class LayoutIds {
    public static final int layout_dialog_equalizer_horizontal = R.layout.layout_dialog_equalizer_horizontal;
    public static final int layout_dialog_equalizer_vertical = R.layout.layout_dialog_equalizer_vertical;
    public static final int layout_equalizer_list = R.layout.layout_equalizer_list;
}
