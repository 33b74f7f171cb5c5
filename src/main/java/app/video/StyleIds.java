/*
 * Copies the video alert dialog theme's style resource id from R.
 */
package app.video;

import com.filter.hdcamera.prok.R;

public final class StyleIds {
    public static final int AppTheme_VideoAlertDialog = R.style.AppTheme_VideoAlertDialog;
}
