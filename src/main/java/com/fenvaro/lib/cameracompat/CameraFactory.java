package com.fenvaro.lib.cameracompat;

/**
 * Hands out the one camera driver of the process. The driver is built on Camera1, which every
 * device serves, so AUTO resolves to API_1.
 */
public final class CameraFactory {

    private static CameraDriver driver;

    private CameraFactory() {
    }

    public static CameraType resolveType(CameraType type) {
        return type == CameraType.AUTO ? CameraType.API_1 : type;
    }

    public static synchronized CameraDriver createDriver(CameraType type) {
        if (driver == null) {
            driver = new Camera1Driver();
        }
        return driver;
    }

    /** Closes the driver; the next createDriver builds a new one. */
    public static synchronized void releaseDriver(CameraType type) {
        if (driver != null) {
            driver.close();
            driver = null;
        }
    }
}
