/*
 * Copies the default recycler view spacing dimension id from R.
 */
package app.video;

import com.filter.hdcamera.prok.R;

public final class DimenIds {
    public static final int recycler_view_default_spacing = R.dimen.recycler_view_default_spacing;
}
