package net.fenvaro.android.xmlparser.util;

import android.app.Activity;
import android.os.Build;
import android.view.WindowInsets;

public class NotchUtils {
    /**
     * True when the activity's window lies over a display cutout. Below API 28, and before the
     * window is attached, there is none to see.
     */
    public static boolean hasNotch(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }
}
