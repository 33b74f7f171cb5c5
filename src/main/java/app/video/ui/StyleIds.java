package app.video.ui;

import com.filter.hdcamera.prok.R;

public final class StyleIds {
    public static final int AppTheme_Video_Dialog_FullScreen = R.style.AppTheme_Video_Dialog_FullScreen;
    public static final int AppTheme_Video_Dialog_Normal = R.style.AppTheme_Video_Dialog_Normal;
}
