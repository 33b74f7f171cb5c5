/*
 * Event carrying an int code; CameraActivity opens SettingActivity when the code is 0.
 */
package com.fenvaro.camera10;

public class GotoSettingEvent {
    public GotoSettingEvent(int code, String file) {
        this.code = code;
    }

    private int code;
    public int getCode() {
        return code;
    }
}
