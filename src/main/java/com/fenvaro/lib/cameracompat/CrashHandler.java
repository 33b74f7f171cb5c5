package com.fenvaro.lib.cameracompat;

/**
 * Closes the camera when a thread dies of an uncaught exception, so the device is not left
 * locked, then passes the exception on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final CameraDriver driver;
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(CameraDriver driver) {
        this.driver = driver;
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            driver.close();
        } finally {
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        }
    }
}
