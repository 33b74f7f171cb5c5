/*
 * Converts dp to pixels at the screen density, rounding to the nearest pixel.
 */
package com.facebook.adx.commons;

import android.content.Context;

public class Convert {
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
