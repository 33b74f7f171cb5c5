/*
 * Copies the primary colour's resource id from the generated R class.
 */
package app.video;

import com.filter.hdcamera.prok.R;

public final class ColorIds {
    public static final int colorPrimary = R.color.colorPrimary;
}
