package com.facebook.adx.commons;

import android.view.View;

public class ViewUtils {
    /**
     * A view id that no other view in the app uses.
     */
    public static int createIdView() {
        return View.generateViewId();
    }
}
