/*
 * Mirrors the app's generated layout_cover_controller layout id into this package.
 */
package lib.media.ui;

import com.filter.hdcamera.prok.R;

public final class LayoutIds {
    public static final int layout_cover_controller = R.layout.layout_cover_controller;
}
