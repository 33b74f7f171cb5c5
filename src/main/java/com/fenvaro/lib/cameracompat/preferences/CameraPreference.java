package com.fenvaro.lib.cameracompat.preferences;

/**
 * One entry of the camera menu. Its value is read from the camera settings on first use.
 */
public class CameraPreference {

    private final BasePreferences preferences;
    private final String key;
    private String value;
    private boolean loaded;

    public CameraPreference(BasePreferences preferences, String key) {
        this.preferences = preferences;
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        if (!loaded && key != null) {
            value = preferences.getString(key, null);
            loaded = true;
        }
        return value;
    }

    /**
     * With persist the value is also written to the camera settings.
     */
    public void setValue(String value, boolean persist) {
        this.value = value;
        loaded = true;
        if (persist) {
            preferences.putString(key, value);
        }
    }
}
