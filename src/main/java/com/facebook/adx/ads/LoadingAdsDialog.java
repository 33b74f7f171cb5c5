package com.facebook.adx.ads;

import android.app.Activity;

import com.fenvaro.lib.grid.simple.LoadingDialog;

/**
 * The loading dialog shown while a full-screen ad is about to open.
 */
public class LoadingAdsDialog extends LoadingDialog {
    public LoadingAdsDialog(Activity activity) {
        super(activity);
    }
}
