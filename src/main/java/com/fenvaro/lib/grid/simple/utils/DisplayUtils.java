package com.fenvaro.lib.grid.simple.utils;

import android.content.Context;

public class DisplayUtils {
    /**
     * The width of the screen in pixels, in its current orientation.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
