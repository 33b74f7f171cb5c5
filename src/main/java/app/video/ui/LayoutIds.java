package app.video.ui;

import com.filter.hdcamera.prok.R;

public final class LayoutIds {
    public static final int layout_dialog_more = R.layout.layout_dialog_more;
    public static final int layout_dialog_playlist = R.layout.layout_dialog_playlist;
}
