package com.facebook.adx.commons;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.facebook.adx.ads.AdListener;

public class ViewUtils {
    /**
     * A view id that no other view in the app uses.
     */
    public static int createIdView() {
        return View.generateViewId();
    }

    /**
     * Shows a full-screen ad's view in a full-screen dialog, which tells the listener when it
     * opens and when it is closed.
     */
    public static Dialog showFullScreen(Context context, View adView, final AdListener adListener) {
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(adView);
        dialog.setOnDismissListener(dialogInterface -> adListener.onAdClosed());
        dialog.show();
        adListener.onAdOpened();
        return dialog;
    }
}
