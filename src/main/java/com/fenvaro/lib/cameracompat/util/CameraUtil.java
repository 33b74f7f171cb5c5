package com.fenvaro.lib.cameracompat.util;

import android.app.Activity;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.OrientationEventListener;

import com.fenvaro.lib.cameracompat.CameraCapabilities;
import com.fenvaro.lib.cameracompat.VideoSize;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rotation, size and naming helpers of the camera.
 */
@SuppressWarnings("deprecation")
public final class CameraUtil {

    /** A new orientation must lie this far past the 45 degree boundary before it is taken. */
    private static final int ORIENTATION_HYSTERESIS = 5;
    private static final double ASPECT_TOLERANCE = 0.01;

    private CameraUtil() {
    }

    /**
     * Rounds a device orientation to 0, 90, 180 or 270. Near a boundary the previous rounded
     * value is kept, so the result does not flicker.
     */
    public static int roundOrientation(int orientation, int orientationHistory) {
        boolean changeOrientation;
        if (orientationHistory == OrientationEventListener.ORIENTATION_UNKNOWN) {
            changeOrientation = true;
        } else {
            int dist = Math.abs(orientation - orientationHistory);
            dist = Math.min(dist, 360 - dist);
            changeOrientation = dist >= 45 + ORIENTATION_HYSTERESIS;
        }
        if (changeOrientation) {
            return ((orientation + 45) / 90 * 90) % 360;
        }
        return orientationHistory;
    }

    /** The rotation that makes the preview upright on the display (Camera.setDisplayOrientation). */
    public static int computeDisplayRotation(int displayOrientation, int sensorOrientation, int facing) {
        if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front preview is mirrored, so the rotation runs the other way.
            return (360 - (sensorOrientation + displayOrientation) % 360) % 360;
        }
        return (sensorOrientation - displayOrientation + 360) % 360;
    }

    /** The clockwise rotation of a picture taken with the device at the given orientation. */
    public static int computeJpegRotation(int orientation, int sensorOrientation, int facing) {
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return sensorOrientation;
        }
        if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (sensorOrientation - orientation + 360) % 360;
        }
        return (sensorOrientation + orientation) % 360;
    }

    /**
     * The size of the target ratio whose short side is closest to the screen's short side; when
     * no size has that ratio, the closest of all sizes.
     */
    public static VideoSize getOptimalPreviewSize(Activity activity, List<VideoSize> sizes, double targetRatio) {
        if (sizes == null) {
            return null;
        }
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        int targetHeight = Math.min(point.x, point.y);
        VideoSize optimal = null;
        double minDiff = Double.MAX_VALUE;
        for (VideoSize size : sizes) {
            double ratio = (double) size.getWidth() / size.getHeight();
            if (Math.abs(ratio - targetRatio) <= ASPECT_TOLERANCE
                    && Math.abs(size.getHeight() - targetHeight) < minDiff) {
                optimal = size;
                minDiff = Math.abs(size.getHeight() - targetHeight);
            }
        }
        if (optimal == null) {
            for (VideoSize size : sizes) {
                if (Math.abs(size.getHeight() - targetHeight) < minDiff) {
                    optimal = size;
                    minDiff = Math.abs(size.getHeight() - targetHeight);
                }
            }
        }
        return optimal;
    }

    /**
     * "mm:ss", with hours in front when withHours is set or the time reaches an hour, and ".cc"
     * hundredths behind when withCentiseconds is set.
     */
    public static String formatDuration(long milliseconds, boolean withCentiseconds, boolean withHours) {
        long seconds = milliseconds / 1000;
        long hours = seconds / 3600;
        String text;
        if (withHours || hours > 0) {
            text = String.format(Locale.US, "%02d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        } else {
            text = String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
        }
        if (withCentiseconds) {
            text += String.format(Locale.US, ".%02d", milliseconds % 1000 / 10);
        }
        return text;
    }

    /** The file title of a picture taken at the given time, e.g. IMG_20240131_235959123. */
    public static String createJpegName(long dateTaken) {
        return new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmssSSS", Locale.US).format(new Date(dateTaken));
    }

    public static boolean isFlashSupported(CameraCapabilities capabilities) {
        return capabilities.isSupported(CameraCapabilities.Feature.FLASH);
    }

    public static boolean isFocusAreaSupported(CameraCapabilities capabilities) {
        return capabilities.isSupported(CameraCapabilities.Feature.FOCUS_AREA);
    }

    public static boolean isMeteringAreaSupported(CameraCapabilities capabilities) {
        return capabilities.isSupported(CameraCapabilities.Feature.METERING_AREA);
    }
}
