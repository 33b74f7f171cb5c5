package app.video.ui;

import com.filter.hdcamera.prok.R;

public final class StringIds {
    public static final int cancel = R.string.cancel;
    public static final int play_list = R.string.play_list;
}
