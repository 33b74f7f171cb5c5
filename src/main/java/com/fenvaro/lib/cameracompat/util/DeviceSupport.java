package com.fenvaro.lib.cameracompat.util;

import android.os.Build;

/**
 * What the running platform offers.
 */
public final class DeviceSupport {

    public static final boolean atLeastJellyBean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    /** MediaRecorder.pause/resume exist from API 24. */
    public static final boolean supportsRecordingPause = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;

    private DeviceSupport() {
    }
}
