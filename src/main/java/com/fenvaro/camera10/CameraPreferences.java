/*
 * Adapts the shared camera preference base to this app by reporting only the camera id key as
 * global; every other key, null included, is not.
 */
package com.fenvaro.camera10;

import android.content.Context;

import com.fenvaro.lib.cameracompat.preferences.BasePreferences;

public class CameraPreferences extends BasePreferences {
    public CameraPreferences(Context context) {
        super(context);
    }
    @Override
    protected boolean isGlobalKey(String key) {
        if ("pref_camera_id_key".equals(key)){
            return true;
        }
        return false;
    }
}
