package com.fenvaro.lib.cameracompat;

import android.hardware.Camera;

import java.util.Arrays;
import java.util.List;

/**
 * The settings of the open camera: a copy of its Camera1 parameters that takes effect when it is
 * handed back through CooCamera.applySettings. Modes the camera does not list are left unchanged.
 */
@SuppressWarnings("deprecation")
public class CameraSettings {

    /** A location for the picture's EXIF: time in seconds, provider as the processing method. */
    public static class GpsFix {
        final double latitude;
        final double longitude;
        final double altitude;
        final long timeSeconds;
        final String provider;

        public GpsFix(double latitude, double longitude, double altitude, long timeSeconds, String provider) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.altitude = altitude;
            this.timeSeconds = timeSeconds;
            this.provider = provider;
        }
    }

    final Camera.Parameters parameters;

    CameraSettings(Camera.Parameters parameters) {
        this.parameters = parameters;
    }

    /** Continuous focus where the camera has it, else single auto focus. */
    public void enableAutoFocus() {
        setMode("focus-mode", CameraCapabilities.FocusMode.CONTINUOUS_PICTURE);
        if (!CameraCapabilities.cameraValue(CameraCapabilities.FocusMode.CONTINUOUS_PICTURE).equals(parameters.getFocusMode())) {
            setMode("focus-mode", CameraCapabilities.FocusMode.AUTO);
        }
    }

    public void setPictureFormat(int format) {
        parameters.setPictureFormat(format);
    }

    public void setPreviewSize(VideoSize size) {
        parameters.setPreviewSize(size.getWidth(), size.getHeight());
    }

    public void setPictureSize(VideoSize size) {
        parameters.setPictureSize(size.getWidth(), size.getHeight());
    }

    /** null removes the video size (photo mode). */
    public void setVideoSize(VideoSize size) {
        if (size != null) {
            parameters.set(CameraCapabilities.KEY_VIDEO_SIZE, size.getWidth() + "x" + size.getHeight());
        } else {
            parameters.remove(CameraCapabilities.KEY_VIDEO_SIZE);
        }
    }

    public VideoSize getPhotoSize() {
        Camera.Size size = parameters.getPictureSize();
        return new VideoSize(size.width, size.height);
    }

    public void setJpegQuality(byte quality) {
        parameters.setJpegQuality(quality);
    }

    /** The clockwise rotation of the picture. */
    public void setRotation(int rotation) {
        parameters.setRotation(rotation);
    }

    public int getOrientation() {
        String rotation = parameters.get("rotation");
        return rotation != null ? Integer.parseInt(rotation) : 0;
    }

    public void setLocation(GpsFix fix) {
        parameters.setGpsLatitude(fix.latitude);
        parameters.setGpsLongitude(fix.longitude);
        parameters.setGpsAltitude(fix.altitude);
        parameters.setGpsTimestamp(fix.timeSeconds);
        parameters.setGpsProcessingMethod(fix.provider);
    }

    public void setFlashMode(CameraCapabilities.FlashMode mode) {
        setMode("flash-mode", mode);
    }

    public void setFocusMode(CameraCapabilities.FocusMode mode) {
        setMode("focus-mode", mode);
    }

    public void setWhiteBalance(CameraCapabilities.WhiteBalance whiteBalance) {
        setMode("whitebalance", whiteBalance);
    }

    public void setSceneMode(CameraCapabilities.SceneMode sceneMode) {
        setMode("scene-mode", sceneMode);
    }

    public void setIso(CameraCapabilities.Iso iso) {
        setMode(CameraCapabilities.KEY_ISO, iso);
    }

    /** -1 returns to automatic exposure time, which Camera1 writes as 0. */
    public void setExposureTime(long time) {
        parameters.set(CameraCapabilities.KEY_EXPOSURE_TIME, String.valueOf(Math.max(time, 0L)));
    }

    /** Takes effect in FocusMode.MANUAL. */
    public void setFocusDistance(float distance) {
        parameters.set(CameraCapabilities.KEY_FOCUS_POSITION, String.valueOf((int) distance));
    }

    public void setExposureCompensation(int index) {
        parameters.setExposureCompensation(index);
    }

    /** Picks the largest zoom step whose ratio does not exceed the given one (1.0 is no zoom). */
    public void setZoomRatio(float ratio) {
        if (!parameters.isZoomSupported()) {
            return;
        }
        int zoom = 0;
        List<Integer> ratios = parameters.getZoomRatios();
        while (zoom + 1 < ratios.size() && ratios.get(zoom + 1) <= ratio * 100) {
            zoom++;
        }
        parameters.setZoom(zoom);
    }

    // Camera1 lists the values of a mode key under the key plus "-values".
    private void setMode(String key, Enum<?> mode) {
        String value = CameraCapabilities.cameraValue(mode);
        String values = parameters.get(key + "-values");
        if (values != null && Arrays.asList(values.split(",")).contains(value)) {
            parameters.set(key, value);
        }
    }
}
