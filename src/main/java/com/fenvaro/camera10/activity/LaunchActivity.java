/*
 * Configures the base launch screen: splash enabled, camera and storage permissions to request at
 * launch, timing fields, and CameraActivity as the screen to open next.
 */
package com.fenvaro.camera10.activity;

import android.Manifest;
import android.os.Build;

import net.fenvaro.android.xmlparser.activity.BaseLaunchActivity;

public class LaunchActivity extends BaseLaunchActivity {

    @Override
    protected Class getMainActivityClass() {
        // Both branches return CameraActivity, so the SDK and permission check does not change the
        // result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasAllPermissions() ) {
            return CameraActivity.class;
        } else {
            return CameraActivity.class;
        }
    }

    @Override
    protected boolean isSplashEnabled() {
        return true;
    }

    @Override
    protected String[] getLaunchPermissions() {
        return new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    @Override
    protected void initTimings() {
        delayTime = 1000;
        intervalTime = 500;
        maxCount = 5;
    }
}
