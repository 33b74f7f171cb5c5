package com.facebook.adx.ads;

import android.app.Activity;
import android.os.Bundle;

/**
 * Started over a cleared task when a full-screen ad stays open too long: the ad went with the
 * task, and this closes itself.
 */
public class AutoCloseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
