/*
 * Drives one android.hardware.Camera at a time. openCamera opens it and reports through the
 * StateListener, close releases it, and most other methods do nothing while no camera is open.
 * startPreviewWith binds a CaptureSession, which receives the sizes when startPreview runs and the
 * auto-focus results; its focus areas also feed setParameters. takeSnapshot passes the JPEG on
 * unchanged, while capturePicture can mirror it and then notifies the capture listener. For video,
 * setRecorder hands the unlocked camera to MediaRecorder and locks it again when recording stops.
 */
package com.fenvaro.lib.cameracompat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.util.Log;

import com.fenvaro.lib.cameracompat.exif.ExifUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The camera driver over the Camera1 API (android.hardware.Camera).
 */
@SuppressWarnings("deprecation")
class Camera1Driver extends CameraDriver {

    private static final String TAG = "Camera1Driver";

    private Camera camera;
    /**
     * Holds -1 while no camera is open; close resets it.
     */
    private int cameraId = -1;
    private StateListener stateListener;
    private CaptureSession session;
    /**
     * Set by setCaptureListener and told when a capturePicture shot finishes; close clears it.
     */
    private CaptureSession captureListener;
    private VideoFrameListener frameListener;

    @Override
    public boolean attach(Context context) {
        return getCameraCount() > 0;
    }

    @Override
    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    @Override
    public void openCamera(final int cameraId, StateListener stateListener, final ErrorListener errorListener) {
        if (camera != null) {
            // Only one camera is held at a time, so an open one is released first, which also
            // reports its closing.
            close();
        }
        this.stateListener = stateListener;
        try {
            // Camera.open throws a RuntimeException when the camera cannot be opened. The failure
            // goes to the listener, and camera stays null.
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            Log.e(TAG, "open camera " + cameraId + " failed", e);
            stateListener.onCameraOpenFailed(cameraId, e.getMessage());
            return;
        }
        this.cameraId = cameraId;
        camera.setErrorCallback(new Camera.ErrorCallback() {
            @Override
            public void onError(int error, Camera camera) {
                // Errors are reported with the id this open was made for, taken from the argument.
                errorListener.onError(error, cameraId);
            }
        });
        stateListener.onCameraOpened(cameraId);
    }

    @Override
    public int getFacing(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.facing;
    }

    @Override
    public int getSensorOrientation(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.orientation;
    }

    @Override
    public int getCameraId() {
        return cameraId;
    }

    @Override
    public void startPreviewWith(CaptureSession session) {
        this.session = session;
        // This only binds the session; the preview itself starts in startPreview.
        session.driver = this;
    }

    @Override
    public CameraSettings getCameraParameters() {
        // Each call returns a new wrapper of the current parameters; changes take effect only
        // through setParameters.
        return camera != null ? new CameraSettings(camera.getParameters()) : null;
    }

    @Override
    public void setParameters(CameraSettings settings, boolean withFocusAreas) {
        if (camera == null || settings == null) {
            return;
        }
        Camera.Parameters parameters = settings.parameters;
        // Focus areas are applied only when asked for and only if the session has some. Each kind
        // is set only when the device supports at least one area, and the same list also serves as
        // the metering areas.
        if (withFocusAreas && session != null && session.focusAreas != null) {
            if (parameters.getMaxNumFocusAreas() > 0) {
                parameters.setFocusAreas(session.focusAreas);
            }
            if (parameters.getMaxNumMeteringAreas() > 0) {
                parameters.setMeteringAreas(session.focusAreas);
            }
        }
        camera.setParameters(parameters);
    }

    @Override
    public void setCaptureListener(CaptureSession session) {
        captureListener = session;
    }

    @Override
    public boolean setPreviewTexture(SurfaceTexture texture) {
        if (camera == null) {
            return false;
        }
        try {
            // This must happen before startPreview. An IOException is logged and reported as
            // false.
            camera.setPreviewTexture(texture);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "setPreviewTexture failed", e);
            return false;
        }
    }

    @Override
    public void startPreview(CaptureCallback callback, int rotation) {
        if (camera == null) {
            return;
        }
        // rotation is in degrees, as Camera.setDisplayOrientation takes it.
        camera.setDisplayOrientation(rotation);
        // The preview size stays fixed while the preview runs, so it is read once, not per frame.
        Camera.Parameters parameters = camera.getParameters();
        final Camera.Size previewSize = parameters.getPreviewSize();
        // The frame listener is taken as it is now; one set later takes effect only at the next
        // startPreview.
        final VideoFrameListener listener = frameListener;
        camera.setPreviewCallback(listener == null ? null : new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                // data is the raw preview frame at the size read above.
                listener.onVideoFrame(data, previewSize.width, previewSize.height);
            }
        });
        camera.startPreview();
        if (session != null) {
            // The session learns the preview and picture sizes only once the preview has started.
            session.setSizes(new VideoSize(previewSize.width, previewSize.height),
                    new VideoSize(parameters.getPictureSize().width, parameters.getPictureSize().height));
        }
        callback.onPreviewStarted(cameraId);
    }

    @Override
    public void resumePreview() {
        if (camera != null) {
            // Restarts the stopped preview with the settings already on the camera, without
            // calling any callback.
            camera.startPreview();
        }
    }

    @Override
    public void setVideoFrameListener(VideoFrameListener listener) {
        frameListener = listener;
    }

    @Override
    public void pause() {
        if (camera != null) {
            // Cancels any focus in progress, then stops the preview; resumePreview starts it
            // again.
            camera.cancelAutoFocus();
            camera.stopPreview();
        }
    }

    @Override
    public void takeSnapshot(final PhotoListener listener) {
        if (camera == null) {
            return;
        }
        // The orientation is read when the shot is requested, before takePicture, and reported
        // with the unchanged JPEG.
        final int rotation = getCameraParameters().getOrientation();
        camera.takePicture(new Camera.ShutterCallback() {
            @Override
            public void onShutter() {
                listener.onShutter(cameraId);
            }
        }, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                listener.onPictureTaken(data, rotation);
                // Snapshots do not notify the capture listener; onSnapshotCompleted follows the
                // picture instead.
                listener.onSnapshotCompleted();
            }
        });
    }

    @Override
    public void capturePicture(final PictureListener pictureListener, final ShutterListener shutterListener,
                               boolean mirrored, final CooCamera.Direction direction) {
        if (camera == null) {
            return;
        }
        final int rotation = getCameraParameters().getOrientation();
        camera.takePicture(new Camera.ShutterCallback() {
            @Override
            public void onShutter() {
                shutterListener.onShutter(cameraId);
            }
        }, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                int pictureRotation = rotation;
                // With no flip, the JPEG and its rotation pass through unchanged.
                if (direction != CooCamera.Direction.NONE) {
                    byte[] flipped = flip(data, direction);
                    // flip returns the same array when decoding fails. Only a re-encoded picture
                    // already has its rotation in the pixels, so only then does the rotation
                    // become 0.
                    if (flipped != data) {
                        pictureRotation = 0;
                    }
                    data = flipped;
                }
                pictureListener.onPictureTaken(data, pictureRotation);
                if (captureListener != null) {
                    // The field is read when the picture arrives, so a listener cleared by close
                    // in the meantime is not told.
                    captureListener.onCaptureDone();
                }
            }
        });
    }

    /**
     * Flips the picture as it appears upright, so the flip is along the direction seen on screen.
     * The EXIF rotation is applied to the pixels on the way, as the new JPEG carries no EXIF. A
     * picture that does not decode is returned as it is.
     */
    private static byte[] flip(byte[] data, CooCamera.Direction direction) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            return data;
        }
        Matrix matrix = new Matrix();
        // The rotation comes first and the mirror second, both in the upright picture. A picture
        // with EXIF rotation 90 is turned upright before a HORIZONTAL flip swaps its left and
        // right.
        matrix.postRotate(ExifUtil.getOrientation(ExifUtil.parse(data)));
        if (direction == CooCamera.Direction.HORIZONTAL) {
            matrix.postScale(-1, 1);
        } else {
            matrix.postScale(1, -1);
        }
        Bitmap flipped = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Re-encoded as JPEG at quality 95, without the source EXIF.
        flipped.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    @Override
    public CameraCapabilities getCapabilities() {
        // Each call reads the parameters again; the result is null while no camera is open.
        return camera != null ? new CameraCapabilities(camera.getParameters()) : null;
    }

    @Override
    public int getZoomLevel() {
        return camera.getParameters().getZoom();
    }

    /** MediaRecorder takes the unlocked camera while it records and hands it back after. */
    @Override
    public void setRecorder(VideoRecorder recorder) {
        recorder.setStateListener(new VideoRecorder.RecorderStateListener() {
            @Override
            public boolean configure(MediaRecorder mediaRecorder) {
                if (camera == null) {
                    return false;
                }
                // The camera must be unlocked before MediaRecorder.setCamera; configure returns
                // false when no camera is open.
                camera.unlock();
                mediaRecorder.setCamera(camera);
                return true;
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onRecordingStopping() {
            }

            @Override
            public void onStopped(boolean deleteFile) {
                if (camera != null) {
                    // Locking takes the camera back from MediaRecorder, so preview and parameter
                    // calls work again after recording.
                    camera.lock();
                }
            }
        });
    }

    @Override
    public void close() {
        if (camera == null) {
            return;
        }
        // The frame callback is cleared before stopping, so no frame arrives after release.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
        session = null;
        captureListener = null;
        // The id is kept so it can be reported after the fields are reset; the listener is the one
        // given to the last openCamera.
        int closedId = cameraId;
        cameraId = -1;
        stateListener.onCameraClosed(closedId);
    }

    @Override
    void autoFocus() {
        if (camera == null) {
            return;
        }
        camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                // The session is read when focus completes; with none bound, the result is
                // dropped.
                if (session != null) {
                    session.onAutoFocus(success);
                }
            }
        });
    }

    @Override
    void cancelAutoFocus() {
        if (camera != null) {
            camera.cancelAutoFocus();
        }
    }
}
