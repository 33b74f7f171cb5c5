package app.video.ui;

import com.filter.hdcamera.prok.R;

public final class DimenIds {
    public static final int playlist_item_height = R.dimen.playlist_item_height;
    public static final int recycler_view_default_spacing = R.dimen.recycler_view_default_spacing;
}
