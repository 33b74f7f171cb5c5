/*
 * Holds int constants that alias three raw sound resource ids from the generated R class.
 */
package com.fenvaro.lib.cameracompat;

public final class CameraResourceIds {
    public static final int camera_click = R.raw.camera_click;
    public static final int focus_complete = R.raw.focus_complete;
    public static final int video_record = R.raw.video_record;
}
