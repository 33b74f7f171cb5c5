package com.fenvaro.camera10.utils;

import android.content.Context;

public class DensityUtils {

    /**
     * Rounds to the nearest pixel: 1.3dp at density 3 gives 4px.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
