package com.fenvaro.lib.cameracompat;

import android.content.Context;
import android.graphics.SurfaceTexture;

/**
 * One camera device as CooCamera drives it: opening, preview, settings, focus and capture. The
 * listeners report back on the thread the camera calls back on.
 */
public abstract class CameraDriver {

    public interface StateListener {
        void onCameraOpened(int cameraId);

        void onCameraOpenFailed(int cameraId, String reason);

        void onCameraClosed(int cameraId);
    }

    public interface CaptureCallback {
        void onPreviewStarted(int cameraId);
    }

    public interface ErrorListener {
        void onError(int error, int cameraId);
    }

    public interface ShutterListener {
        void onShutter(int cameraId);
    }

    public interface PictureListener {
        void onPictureTaken(byte[] data, int rotation);
    }

    /** A picture taken while the preview runs on (a video snapshot). */
    public interface PhotoListener {
        void onPictureTaken(byte[] data, int rotation);

        void onShutter(int cameraId);

        void onSnapshotCompleted();
    }

    public interface VideoFrameListener {
        void onVideoFrame(byte[] data, int width, int height);
    }

    /** Returns true when the device has a camera to open. */
    public abstract boolean attach(Context context);

    public abstract int getCameraCount();

    public abstract void openCamera(int cameraId, StateListener stateListener, ErrorListener errorListener);

    public abstract int getFacing(int cameraId);

    public abstract int getSensorOrientation(int cameraId);

    public abstract int getCameraId();

    /** The session of the open camera: it gets the focus results and sets the focus areas. */
    public abstract void startPreviewWith(CaptureSession session);

    /** A copy of the current settings, or null when no camera is open. */
    public abstract CameraSettings getCameraParameters();

    /** withFocusAreas also applies the session's focus and metering areas. */
    public abstract void setParameters(CameraSettings settings, boolean withFocusAreas);

    /** The session is told when the next picture has been taken. */
    public abstract void setCaptureListener(CaptureSession session);

    public abstract boolean setPreviewTexture(SurfaceTexture texture);

    /** rotation turns the preview upright on the display. */
    public abstract void startPreview(CaptureCallback callback, int rotation);

    /** Starts the preview again after a picture stopped it. */
    public abstract void resumePreview();

    public abstract void setVideoFrameListener(VideoFrameListener listener);

    public abstract void pause();

    public abstract void takeSnapshot(PhotoListener listener);

    /** direction flips the picture (NONE keeps it as taken). */
    public abstract void capturePicture(PictureListener pictureListener, ShutterListener shutterListener,
                                        boolean mirrored, CooCamera.Direction direction);

    public abstract CameraCapabilities getCapabilities();

    public abstract int getZoomLevel();

    /** The recorder records from this camera. */
    public abstract void setRecorder(VideoRecorder recorder);

    public abstract void close();

    /** Focuses on the session's focus areas and reports to session.onAutoFocus. */
    abstract void autoFocus();

    abstract void cancelAutoFocus();
}
