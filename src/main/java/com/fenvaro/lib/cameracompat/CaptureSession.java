package com.fenvaro.lib.cameracompat;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;

import java.util.Collections;
import java.util.List;

/**
 * Focus and capture for one open camera. A tap on the preview becomes a focus area, the driver
 * focuses there and the result goes to the FocusUI; a capture runs through the listener and ends
 * when the driver reports the picture.
 */
@SuppressWarnings("deprecation")
public class CaptureSession {

    public interface Listener {
        /** A tap focus has finished, so a capture may start now. */
        void onCaptureStart();

        void onFocusStart();

        /** The settings (sizes, focus areas) must be applied to the camera again. */
        void onParametersChanged();

        /** The session must be told when the next picture is taken. */
        void onRequestCaptureListener();

        boolean performCapture();

        void onCaptureCompleted();

        void onFocusEnd();
    }

    /** Half the side of a focus area, in the camera's area coordinates of -1000 to 1000. */
    private static final int AREA_HALF_SIZE = 100;

    private final FocusManager.FocusUI focusUI;
    private final Listener listener;
    /** Set by the driver the session runs on. */
    CameraDriver driver;
    /** The area of the last tap, read by the driver; null until a tap. */
    List<Camera.Area> focusAreas;

    private boolean mirrored;
    private CameraCapabilities capabilities;
    private Rect cropRect;
    private int rotation;
    private VideoSize previewSize;
    private VideoSize pictureSize;
    private boolean focusing;

    public CaptureSession(FocusManager.FocusUI focusUI, Listener listener) {
        this.focusUI = focusUI;
        this.listener = listener;
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public void setCapabilities(CameraCapabilities capabilities) {
        this.capabilities = capabilities;
    }

    /** The preview's place in the view that taps arrive in. */
    public void setCropRect(Rect cropRect) {
        this.cropRect = cropRect;
    }

    /** The display rotation of the preview. */
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void apply() {
        listener.onParametersChanged();
    }

    /** The sizes the preview runs with, from the driver when it starts. */
    void setSizes(VideoSize previewSize, VideoSize pictureSize) {
        this.previewSize = previewSize;
        this.pictureSize = pictureSize;
    }

    public boolean hasPreviewSize() {
        return previewSize != null;
    }

    public VideoSize getPreviewSize() {
        return previewSize;
    }

    public boolean hasPictureSize() {
        return pictureSize != null;
    }

    public VideoSize getPictureSize() {
        return pictureSize;
    }

    /** The video size: video records at the preview size; photo mode has none (null). */
    public VideoSize resolveSize(boolean video) {
        return video ? previewSize : null;
    }

    /** Focuses on the tapped point where the camera takes focus areas. */
    public void onTap(int x, int y) {
        if (driver == null || cropRect == null || capabilities == null
                || !capabilities.isSupported(CameraCapabilities.Feature.FOCUS_AREA)) {
            return;
        }
        focusAreas = Collections.singletonList(new Camera.Area(toArea(x, y), 1));
        focusing = true;
        focusUI.onFocusStarted();
        listener.onFocusStart();
        listener.onParametersChanged();
        driver.autoFocus();
    }

    void onAutoFocus(boolean success) {
        if (!focusing) {
            return;
        }
        focusing = false;
        if (success) {
            focusUI.onFocusSucceeded(true);
        } else {
            focusUI.onFocusFailed(false);
        }
        listener.onFocusEnd();
        listener.onCaptureStart();
    }

    public void capture() {
        listener.onRequestCaptureListener();
        listener.performCapture();
    }

    void onCaptureDone() {
        listener.onCaptureCompleted();
    }

    public void cancel() {
        if (focusing && driver != null) {
            driver.cancelAutoFocus();
        }
        focusing = false;
        focusUI.cancelFocus();
    }

    public void pause() {
        focusing = false;
        focusAreas = null;
        focusUI.clearFocus();
    }

    /**
     * Maps a point of the view to a focus area. The camera's coordinates run from -1000 to 1000
     * over the sensor; the preview shows them rotated by the display rotation, mirrored for the
     * front camera and stretched over the crop rect.
     */
    private Rect toArea(int x, int y) {
        Matrix matrix = new Matrix();
        matrix.setScale(mirrored ? -1 : 1, 1);
        matrix.postRotate(rotation);
        matrix.postScale(cropRect.width() / 2000f, cropRect.height() / 2000f);
        matrix.postTranslate(cropRect.centerX(), cropRect.centerY());
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        int limit = 1000 - AREA_HALF_SIZE;
        int centerX = Math.max(-limit, Math.min(limit, Math.round(point[0])));
        int centerY = Math.max(-limit, Math.min(limit, Math.round(point[1])));
        return new Rect(centerX - AREA_HALF_SIZE, centerY - AREA_HALF_SIZE,
                centerX + AREA_HALF_SIZE, centerY + AREA_HALF_SIZE);
    }
}
