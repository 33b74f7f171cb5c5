package app.video;

import android.content.res.Resources;

/**
 * What kind of device the video lists run on: a tablet has a smallest width of 600 dp or more.
 */
public class DeviceUtils {

    public static boolean isTablet() {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isPhone() {
        return !isTablet();
    }

    /** Called when a folder's videos are opened; nothing in the app counts or answers it. */
    public static void onFolderOpened() {
    }
}
