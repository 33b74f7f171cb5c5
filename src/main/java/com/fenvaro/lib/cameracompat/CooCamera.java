/*
 * Runs one shared camera controller in step with a host's lifecycle: bind registers an observer,
 * ON_CREATE builds the driver, the main-thread handler and the recorder, ON_RESUME opens the
 * camera, ON_PAUSE pauses and closes it, and ON_DESTROY releases everything. Driver callbacks
 * build a CaptureSession when the camera opens and reach the PreviewHost through messages posted
 * to the main-looper handler. Preview starts run on new worker threads that read sizes from the
 * host, may wait up to 3000 ms for the surface, and stop if the lifecycle has moved past
 * ON_RESUME. Two one-permit semaphores pace this: one tracks surface readiness, and the other
 * spans a preview start until the preview runs or the camera closes.
 */
package com.fenvaro.lib.cameracompat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.location.Location;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.fenvaro.lib.cameracompat.util.CameraUtil;

import java.io.FileDescriptor;
import java.lang.ref.WeakReference;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * The Entrance manage camera or interact with other modules.
 */
public class CooCamera implements PreviewGestures.Listener {

    /**
     * Created lazily by getInstance and set to null by release, so a bind after ON_DESTROY builds
     * a fresh controller; switchCamera refuses to act while it is null.
     */
    private static CooCamera instance;
    /**
     * Holds one permit while the surface is usable: setSurfaceReady(false) takes it,
     * setSurfaceReady(true) gives it back, and waitForSurface borrows and returns it to wait for
     * readiness.
     */
    private final Semaphore surfaceSemaphore = new Semaphore(1);
    /**
     * Serializes camera and session use between driver callbacks, preview worker threads,
     * switchCamera and release, which nulls camera under the same lock.
     */
    private final Object lock = new Object();
    private boolean surfaceReady = true;//SurfaceView是否准备好
    private boolean mirrored;
    private boolean snapshotMode = false;//是否快照
    private boolean restartPending = false;// 是否需要重启预览
    private CameraHandler handler;
    private Direction direction;
    private CameraType cameraType;
    private CaptureSession session;
    private CameraDriver camera;
    private VideoRecorder recorder;
    private PreviewHost previewHost;
    private LifecycleOwner lifecycleOwner;
    /**
     * Last event seen from the bound owner; ON_RESUME.compareTo(state) >= 0 holds for ON_CREATE,
     * ON_START and ON_RESUME, which is when opening and preview starts may go on.
     */
    private Lifecycle.Event lifecycleState;
    /**
     * One permit taken by startPreviewAsync and given back by onPreviewStarted or closeCamera, so
     * a second start blocks until the first preview is running or the camera is closed.
     */
    private final Semaphore operationSemaphore = new Semaphore(1);
    private CameraMode mode = CameraMode.PHOTO;

    private int restartCount = 0;

    /**
     * Reused across video preview starts so earlier values carry over; recordParams exists only
     * after startVideoPreview has run, which startRecording checks.
     */
    private PreviewParams previewParams;
    private RecordParams recordParams;

    private CooCamera() {
    }

    /**
     * addObserver replays lifecycle events up to the owner's current state, so binding an already
     * created or resumed owner runs init and openCamera at once. Binding again replaces host and
     * owner, and the observer then ignores events from the previous owner.
     */
    public static void bind(LifecycleOwner lifecycleOwner, @NonNull PreviewHost previewHost) {
        final CooCamera camera = CooCamera.getInstance();
        camera.previewHost = previewHost;
        camera.lifecycleOwner = lifecycleOwner;
        lifecycleOwner.getLifecycle().addObserver(camera.lifecycleObserver);
    }

    /**
     * Handles the driver's open, open-failure and close reports for the camera requested by
     * openCamera.
     */
    private CameraDriver.StateListener cameraStateListener = new CameraDriver.StateListener() {
        @Override
        public void onCameraOpened(int cameraId) {
            restartCount = 0;
            synchronized (lock) {
                // If the open completes after ON_PAUSE has been recorded, the else branch closes
                // the camera again instead of starting a preview.
                if (lifecycleState != null && Lifecycle.Event.ON_RESUME.compareTo(lifecycleState) >= 0) {
                    if (camera != null) {
                        // Posted before the session is built, and earlier than the message from
                        // onPreviewStarted, so the main thread runs the host's onCameraOpened
                        // first.
                        Message message = handler.obtainMessage();
                        message.what = MSG_UPDATE_ORIENTATION;
                        message.arg1 = cameraId;
                        message.sendToTarget();

                        int facing = camera.getFacing(cameraId);
                        FocusManager.FocusUI focusUI = previewHost.getFocusUI();
                        session = new CaptureSession(focusUI, sessionCallback);
                        session.setMirrored(facing == 1);
                        session.setCapabilities(getCapabilities());
                        // Only starts the preview; crop, rotation and video size are applied once
                        // the driver reports onPreviewStarted.
                        camera.startPreviewWith(session);
                    }
                } else {
                    closeCamera();
                }
            }
        }

        /**
         * 摄像机重启机制只拉起5次，超过则模组不做任何处理
         */
        @Override
        public void onCameraOpenFailed(int cameraId, String caller) {
            // Five retries in a row: failures with the count at 0 through 4 each reattach and
            // reopen, and the sixth failure, seeing 5, reports the error to the host with arg2
            // unset and resets the count.
            if (restartCount >= 5) {
                Log.e("CooCamera", "Has restarted the camera 5 times, I have no way to deal with it.");
                Message message = handler.obtainMessage();
                message.what = MSG_ON_ERROR;
                message.arg1 = cameraId;
                message.sendToTarget();
                restartCount = 0;
            } else {
                // A null state means no event has arrived yet, which still allows a retry; past
                // ON_RESUME the failure is dropped and the count stays as it is.
                if (lifecycleState == null || Lifecycle.Event.ON_RESUME.compareTo(lifecycleState) >= 0) {
                    final Context context = previewHost.getContext();
                    if (camera.attach(context)) {
                        previewHost.onCameraAttached(instance);
                    }
                    openCamera();
                    restartCount++;
                }
            }
        }

        @Override
        public void onCameraClosed(int cameraId) {
            // restartPending comes from switchCamera() or error code 4. The camera reopens only if
            // the host is still resumed, and the flag is cleared either way.
            if (restartPending && Lifecycle.Event.ON_RESUME == lifecycleState) {
                openCamera();
            }
            restartPending = false;
        }
    };

    /* 相机相关监听 */
    private CameraDriver.CaptureCallback captureCallback = new CameraDriver.CaptureCallback() {
        @Override
        public void onPreviewStarted(int cameraId) {
            // Returned first, before the null check, so a waiting startPreviewAsync or switchMode
            // is freed even when the camera was released meanwhile.
            operationSemaphore.release();
            synchronized (lock) {
                if (camera != null) {
                    session.setCropRect(previewHost.getCropRect());
                    int displayRotation = computeRotation(cameraId);
                    session.setRotation(displayRotation);
                    session.apply();

                    CameraSettings parameters = camera.getCameraParameters();
                    if (parameters != null) {
                        final boolean isVideoMode = mode == CameraMode.VIDEO;
                        // The video size depends on the current mode, so a mode change through
                        // switchMode gets the matching size on its next preview start.
                        parameters.setVideoSize(session.resolveSize(isVideoMode));
                        camera.setParameters(parameters, true);
                    }

                    Message message = handler.obtainMessage();
                    message.what = MSG_UPDATE_ROTATION;
                    message.arg1 = cameraId;
                    message.sendToTarget();
                }
            }
        }
    };
    /* 相机发生错误*/
    private CameraDriver.ErrorListener errorCallback = new CameraDriver.ErrorListener() {
        @Override
        public void onError(int cameraError, int cameraId) {
            Log.e("CooCamera", "Camera:" + cameraId + ",onError:" + cameraError);
            // Only this error code marks a restart, so the following onCameraClosed reopens the
            // camera if the host is still resumed; any other code is only reported.
            if (4 == cameraError) {
                restartPending = true;
            }

            if (session != null) {
                session.cancel();
            }

            Message message = handler.obtainMessage();
            message.what = MSG_ON_ERROR;
            message.arg1 = cameraId;
            message.arg2 = cameraError;
            message.sendToTarget();
        }
    };

    /**
     * Requests from the CaptureSession built in onCameraOpened, bridging it back to the driver and
     * the host.
     */
    private CaptureSession.Listener sessionCallback = new CaptureSession.Listener() {
        @Override
        public void onCaptureStart() {
            Message message = handler.obtainMessage();
            message.what = MSG_ON_CAPTURE_START;
            message.sendToTarget();
        }

        @Override
        public void onFocusStart() {

        }

        @Override
        public void onParametersChanged() {
            // Copies whichever preview and picture sizes the session has chosen, recomputes the
            // video size for the current mode and pushes the whole set to the driver in one call.
            CameraSettings parameters = camera.getCameraParameters();
            if (parameters != null) {
                if (session.hasPreviewSize()) {
                    parameters.setPreviewSize(session.getPreviewSize());
                }

                if (session.hasPictureSize()) {
                    parameters.setPictureSize(session.getPictureSize());
                }
                final boolean isVideoMode = mode == CameraMode.VIDEO;
                parameters.setVideoSize(session.resolveSize(isVideoMode));
                camera.setParameters(parameters, true);
            }
        }

        @Override
        public void onRequestCaptureListener() {
            if (camera != null && session != null) {
                camera.setCaptureListener(session);
            }
        }

        @Override
        public boolean performCapture() {
            // The session calls this when it decides to shoot, which is how a PHOTO-mode
            // captureWith reaches capture().
            return capture();
        }

        @Override
        public void onCaptureCompleted() {
            if (camera != null) {
                CameraSettings parameters = camera.getCameraParameters();
                if (parameters != null) {
                    // After a shot the video size is reset to the non-video resolution before the
                    // preview resumes.
                    parameters.setVideoSize(session.resolveSize(false));
                    camera.setParameters(parameters, true);
                }
                camera.resumePreview();
            }
        }

        @Override
        public void onFocusEnd() {

        }
    };
    private CameraDriver.ShutterListener shutterCallback = new CameraDriver.ShutterListener() {
        @Override
        public void onShutter(int cameraId) {
            // The mirrored flag from the last captureWith goes in arg1; the handler reports the
            // shutter to the host only when it is 0.
            final Message message = handler.obtainMessage();
            message.what = MSG_ON_REFLECT;
            message.arg1 = mirrored ? 1 : 0;
            message.sendToTarget();
        }
    };
    private CameraDriver.PictureListener pictureCallback = new CameraDriver.PictureListener() {
        @Override
        public void onPictureTaken(byte[] data, int rotation) {
            // Re-enables the preview that capture() disabled before the shot, then hands over the
            // image data and its rotation.
            if (previewHost != null) {
                previewHost.setPreviewEnabled(true);
                previewHost.onPictureTaken(data, rotation);
            }
        }
    };
    /**
     * Used for the snapshot path, where capture() hid the preview by message; onSnapshotCompleted
     * shows it again by posting MSG_ON_VISIBLE with arg1 0.
     */
    private CameraDriver.PhotoListener photoCallback = new CameraDriver.PhotoListener() {
        @Override
        public void onPictureTaken(byte[] data, int rotation) {
            if (previewHost != null) {
                previewHost.onPictureTaken(data, rotation);
            }
        }

        @Override
        public void onShutter(int cameraId) {
            final Message message = handler.obtainMessage();
            message.what = MSG_ON_REFLECT;
            message.arg1 = mirrored ? 1 : 0;
            message.sendToTarget();
        }

        @Override
        public void onSnapshotCompleted() {
            final Message message = handler.obtainMessage();
            message.what = MSG_ON_VISIBLE;
            message.arg1 = 0;
            message.sendToTarget();
        }
    };
    private CameraDriver.VideoFrameListener videoFrameCallback = new CameraDriver.VideoFrameListener() {
        @Override
        public void onVideoFrame(byte[] data, int width, int height) {
            if (previewHost != null) {
                // Width and height are not passed on; the host receives the display rotation,
                // recomputed from the current camera for each frame.
                previewHost.onVideoFrame(data, computeRotation(camera.getCameraId()));
            }
        }
    };

    /**
     * A single ON_ANY method receives both owner and event, so one observer covers the whole
     * lifecycle; the state is recorded before acting so the code it calls sees the new event.
     */
    private LifecycleObserver lifecycleObserver = new LifecycleObserver() {
        @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
        void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
            if (owner == lifecycleOwner) {
                lifecycleState = event;
                switch (event) {
                    case ON_CREATE:
                        init();
                        break;
                    case ON_RESUME:
                        // Without a texture yet, the surface is marked not ready so a preview
                        // start waits in waitForSurface until the host calls
                        // setSurfaceReady(true).
                        if (previewHost.getSurfaceTexture() == null) {
                            Log.w("CooCamera", "onResume updatePreviewSurfaceReadyState(false)");
                            setSurfaceReady(false);
                        }
                        openCamera();
                        break;
                    case ON_PAUSE:
                        // A preview thread still waiting for the surface is freed here; it then
                        // sees the paused state and returns instead of running out its 3000 ms
                        // timeout.
                        if (surfaceSemaphore.hasQueuedThreads()) {
                            Log.i("CooCamera", "OnPaused but waiting Preview Surface!");
                            surfaceSemaphore.release();
                        }
                        pausePreview();
                        closeCamera();
                        break;
                    case ON_DESTROY:
                        release();
                        break;
                }
            }
        }
    };

    /**
     * Needs previewHost, so it only runs after bind; an existing driver is kept, while handler and
     * recorder are created anew each time.
     */
    private void init() {
        final Context context = previewHost.getContext();
        cameraType = CameraFactory.resolveType(CameraType.AUTO);
        if (camera == null) {
            camera = CameraFactory.createDriver(cameraType);
        }

        handler = new CameraHandler();
        handler.attach(previewHost);

        recorder = (cameraType == CameraType.API_2) ?
                new Camera2VideoRecorder(infoListener, errorListener) :
                new Camera1VideoRecorder(infoListener, errorListener);

        // Catch the uncaught exceptions
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(camera));

        if (camera.attach(context)) {
            previewHost.onCameraAttached(instance);
        }
    }

    /**
     * Frees driver and recorder under lock, which preview starts and the open and preview
     * callbacks also take; afterwards getInstance creates a new controller.
     */
    private void release() {
        synchronized (lock) {
            CameraFactory.releaseDriver(cameraType);
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }

            previewHost = null;
            camera = null;
            instance = null;
        }
    }

    /**
     * The camera position is read from the host on each open, which is how switchCamera ends up on
     * whatever camera the host names.
     */
    private void openCamera() {
        if (camera != null && previewHost != null) {
            int posSetting = previewHost.getCameraPosition();
            camera.openCamera(posSetting, cameraStateListener, errorCallback);
        }
    }

    /**
     * Reads video preview sizes from the host, copies them into recordParams for a later
     * startRecording, configures the driver and starts the preview on the host's texture.
     */
    @SuppressLint("SwitchIntDef")
    private void startVideoPreview() {
        if (previewHost != null) {
            if (previewParams == null) {
                previewParams = new PreviewParams();
            }

            previewHost.fillPreviewParams(previewParams);

            if (recordParams == null) {
                recordParams = new RecordParams();
            }

            // Preview size becomes the recording size and picture size the frame size; with
            // untouched defaults that is 1280x720 and 1280x1280.
            recordParams.width = previewParams.previewWidth;
            recordParams.height = previewParams.previewHeight;
            recordParams.frameWidth = previewParams.pictureWidth;
            recordParams.frameHeight = previewParams.pictureHeight;

            synchronized (lock) {
                if (camera != null) {
                    CameraSettings parameters = camera.getCameraParameters();
                    if (parameters != null) {
                        if (previewParams.autoFocus) {
                            parameters.enableAutoFocus();
                        }

                        parameters.setPictureFormat(256);
                        parameters.setPreviewSize(new VideoSize(previewParams.previewWidth, previewParams.previewHeight));
                        parameters.setPictureSize(new VideoSize(previewParams.pictureWidth, previewParams.pictureHeight));

                        camera.setParameters(parameters, true);
                        // The wait below happens while holding lock, so driver callbacks that
                        // synchronize on lock wait with it for up to 3000 ms.
                        SurfaceTexture texture = previewHost.getSurfaceTexture();
                        if (texture == null) {
                            try {
                                waitForSurface();
                            } catch (RuntimeException e) {
                                // A surface timeout abandons this start with only a log line.
                                Log.e("CooCamera", e.getMessage());
                                return;
                            }
                            texture = previewHost.getSurfaceTexture();
                        }

                        if (lifecycleState == null || Lifecycle.Event.ON_RESUME.compareTo(lifecycleState) < 0) {
                            return;
                        }

                        if (camera.setPreviewTexture(texture)) {
                            int rotation = computeRotation(camera.getCameraId());
                            camera.startPreview(captureCallback, rotation);
                        }
                    }
                }
            }
        }
    }

    /**
     * Photo preview differs from video: sizes come from a fresh SizeParams each time, missing
     * sizes fall back to 1280x720, the host's picture format is used, and video frames can be
     * switched on or off.
     */
    private void startPhotoPreview(boolean enableVideoFrame) {
        if (previewHost != null) {
            SizeParams params = new SizeParams();
            previewHost.fillPhotoParams(params);

            synchronized (lock) {
                if (camera != null) {
                    CameraSettings parameters = camera.getCameraParameters();
                    if (parameters != null) {
                        if (params.autoFocusEnabled) {
                            parameters.enableAutoFocus();
                        }

                        parameters.setPictureFormat(params.pictureFormat);

                        // A non-positive side replaces both sides: for example 1920x0 becomes
                        // 1280x720, as does a SizeParams the host left untouched.
                        if (params.previewWidth <= 0 || params.previewHeight <= 0) {
                            params.previewWidth = 1280;
                            params.previewHeight = 720;
                        }

                        if (params.pictureWidth <= 0 || params.pictureHeight <= 0) {
                            params.pictureWidth = 1280;
                            params.pictureHeight = 720;
                        }

                        parameters.setPreviewSize(new VideoSize(params.previewWidth, params.previewHeight));
                        parameters.setPictureSize(new VideoSize(params.pictureWidth, params.pictureHeight));
                        int bufferSize = params.pictureWidth * params.pictureHeight * 3 / 6;

                        camera.setParameters(parameters, true);

                        SurfaceTexture texture = previewHost.getSurfaceTexture();
                        if (texture == null) {
                            try {
                                waitForSurface();
                            } catch (RuntimeException e) {
                                Log.e("CooCamera", e.getMessage());
                                return;
                            }
                            texture = previewHost.getSurfaceTexture();
                        }

                        if (lifecycleState == null || Lifecycle.Event.ON_RESUME.compareTo(lifecycleState) < 0) {
                            return;
                        }

                        if (enableVideoFrame) {
                            camera.setVideoFrameListener(videoFrameCallback);
                        } else {
                            camera.setVideoFrameListener(null);
                        }

                        if (camera.setPreviewTexture(texture)) {
                            int rotation = computeRotation(camera.getCameraId());
                            camera.startPreview(captureCallback, rotation);
                        }
                    }
                }
            }
        }
    }

    /**
     * The host is marked inactive first, then a running recording is stopped, then session and
     * camera pause; each step is skipped when its object is absent.
     */
    private void pausePreview() {
        if (previewHost != null) {
            previewHost.setActive(false);
        }

        if (recorder != null && recorder.isRecording()) {
            recorder.stop(true);
        }

        if (session != null) {
            session.pause();
        }

        if (camera != null) {
            camera.pause();
        }
    }


    /**
     * Stops camera preview if the CooCamera instance exists and opens the camera again, now the
     * one that the host's getCameraPosition() names.
     *
     * @param cameraId the camera to switch to, if no camera manager instance exists, does nothing.
     * @return failed if no camera manager instance exists. return true even if no camera id
     * was opened.
     */
    public boolean switchCamera(int cameraId) {
        synchronized (lock) {
            if (instance == null) {
                return false;
            }

            // The flag and the close both happen under lock, so release cannot null the camera
            // between them.
            restartPending = true;
            pausePreview();
            closeCamera();
        }
        return true;
    }

    public void takePicture(boolean mirrored) {
        Log.d("CooCamera", "takePicture: " + mirrored);
        captureWith(mirrored, Direction.NONE);
    }

    /**
     * @param enableVideoFrame 是否启用视频帧回调
     * @param mode             模式
     */
    public void switchMode(boolean enableVideoFrame, CameraMode mode) {
        // The mode is set at once on the caller's thread; the worker reads it again when it starts
        // the preview, so the latest call wins.
        this.mode = mode;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits for any start begun by startPreviewAsync to finish, then gives the
                    // permit straight back, so this path itself never holds it.
                    if (!operationSemaphore.tryAcquire(3000, TimeUnit.MILLISECONDS)) {
                        Log.e("CooCamera", "Time out to restartPreview");
                        return;
                    }
                    operationSemaphore.release();
                    pausePreview();
                    if (CooCamera.this.mode == CameraMode.VIDEO) {
                        startVideoPreview();
                    } else {
                        startPhotoPreview(enableVideoFrame);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * @param mirrored  是否镜像
     * @param direction 方向
     */
    public void captureWith(boolean mirrored, Direction direction) {
        this.mirrored = mirrored;
        this.direction = direction;

        // In PHOTO mode the session decides when to shoot and calls performCapture; in VIDEO mode
        // capture runs directly, and only if the driver lists VIDEO_SNAPSHOT.
        if (mode == CameraMode.PHOTO) {
            if (session != null) {
                session.capture();
            }
        } else if (mode == CameraMode.VIDEO && getCapabilities().isSupported(CameraCapabilities.Feature.VIDEO_SNAPSHOT)) {
            capture();
        }
    }

    /**
     * Builds the final JPEG settings from the host's CaptureParams, hides the preview, and asks
     * the driver for a full picture or a snapshot; returns true once that request is made.
     */
    private boolean capture() {
        if (previewHost == null || camera == null) {
            return false;
        }

        CaptureParams params = new CaptureParams();
        previewHost.fillCaptureParams(params);

        int sensorOrientation = camera.getSensorOrientation(camera.getCameraId());
        int facing = camera.getFacing(camera.getCameraId());
        CameraSettings parameters = camera.getCameraParameters();
        if (parameters != null) {
            parameters.setJpegQuality(params.jpegQuality);
            // The host's rotation is combined by CameraUtil with the current camera's sensor
            // orientation and facing to give the JPEG rotation.
            parameters.setRotation(CameraUtil.computeJpegRotation(
                    params.rotation,
                    sensorOrientation,
                    facing
            ));

            if (params.pictureSize != null) {
                parameters.setPictureSize(params.pictureSize);
            }

            if (params.location != null) {
                parameters.setLocation(new CameraSettings.GpsFix(
                        params.location.getLatitude(),
                        params.location.getLongitude(),
                        params.location.getAltitude(), params.location.getTime(),
                        params.location.getProvider()
                ));
            }

            // Snapshot mode hides the preview through the main-thread handler, while a full
            // capture calls the host directly from this thread.
            if (snapshotMode) {
                // arg1 indicates the preview should be disabled.
                Message message = handler.obtainMessage();
                message.what = MSG_ON_VISIBLE;
                message.arg1 = 1;
                message.sendToTarget();
            } else {
                if (previewHost != null) {
                    previewHost.setPreviewEnabled(false);
                }
            }

            camera.setParameters(parameters, false);

            if (snapshotMode) {
                camera.takeSnapshot(photoCallback);
            } else {
                camera.capturePicture(pictureCallback, shutterCallback, mirrored, direction);
            }

            return true;
        } else {
            Log.e("CooCamera", "Capture failed by getParameters failed. ");
        }

        return false;
    }

    public CameraCapabilities getCapabilities() {
        if (camera != null) {
            return camera.getCapabilities();
        } else {
            Log.e("CooCamera", "Please call getCapabilities after camera opened.");
        }
        return null;
    }

    @Nullable
    public CameraSettings getSettings() {
        return camera.getCameraParameters();
    }

    public void applySettings(@Nullable CameraSettings parameters) {
        if (camera != null) {
            camera.setParameters(parameters, true);
        }
    }

    /**
     * Acts only on a change of state, so repeated calls with the same value neither take nor give
     * extra permits; marking not ready takes the permit and may block until it is free.
     */
    public void setSurfaceReady(boolean ready) {
        if (ready != surfaceReady) {
            if (ready) {
                Log.i("CooCamera", "Preview Surface is ready!");
                surfaceSemaphore.release();
                surfaceReady = true;
            } else {
                try {
                    Log.i("CooCamera", "Preview Surface is not ready!");
                    surfaceReady = false;
                    surfaceSemaphore.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The permit is taken on the caller's thread, so this call blocks until an earlier start
     * reaches onPreviewStarted or the camera closes; an interrupt is logged and the start goes
     * ahead.
     */
    public void startPreviewAsync(final boolean enableVideoFrame, CameraMode mode) {
        try {
            operationSemaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        this.mode = mode;

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (CooCamera.this.mode == CameraMode.VIDEO) {
                    startVideoPreview();
                } else {
                    startPhotoPreview(enableVideoFrame);
                }
            }
        }).start();
    }

    private void closeCamera() {
        // The start permit is returned only when it is currently taken.
        if (operationSemaphore.availablePermits() == 0) {
            operationSemaphore.release();
        }

        // Drops host notifications still queued, such as a pending preview-started message, so the
        // host hears nothing more from the camera being closed.
        handler.removeCallbacksAndMessages(null);
        if (session != null) {
            session.cancel();
        }
        camera.close();
    }

    private int computeRotation(int cameraId) {
        final int displayOri = previewHost.getOrientation();
        final int cameraOri = camera.getSensorOrientation(cameraId);
        final int cameraFacing = camera.getFacing(cameraId);
        return CameraUtil.computeDisplayRotation(displayOri, cameraOri, cameraFacing);
    }

    private static CooCamera getInstance() {
        if (instance == null) {
            instance = new CooCamera();
        }
        return instance;
    }

    public int getCameraCount() {
        return camera.getCameraCount();
    }

    public int getZoom() {
        return camera.getZoomLevel();
    }

    /********Video Recorder******************************************************************/
    public boolean pauseRecording() {
        return recorder != null ? recorder.pause() : false;
    }

    public boolean resumeRecording() {
        return recorder != null ? recorder.resume() : false;
    }

    /**
     * Only in VIDEO mode: the driver gets the recorder, the host fills the record fields, and the
     * sizes stay as startVideoPreview copied them unless the host changes them.
     */
    public boolean startRecording() {
        if (mode == CameraMode.VIDEO) {
            camera.setRecorder(recorder);
            if (previewHost != null) {
                if (recordParams == null) {
                    throw new IllegalStateException("Please startPreview(CameraMode.VIDEO)");
                }

                previewHost.fillRecordParams(recordParams);
                return recorder.start(recordParams);
            }
        }
        return false;
    }

    public boolean stopRecording() {
        if (mode == CameraMode.VIDEO) {
            return recorder.stop(recordParams.audioEnabled);
        }
        return false;
    }

    private MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {
        @Override
        public void onError(MediaRecorder mr, int what, int extra) {
        }
    };

    private MediaRecorder.OnInfoListener infoListener = new MediaRecorder.OnInfoListener() {
        @Override
        public void onInfo(MediaRecorder mr, int what, int extra) {
            // When a size or duration limit ends the recording, the recorder is stopped here with
            // the same flag stopRecording would pass.
            if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED
                    || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                if (recorder != null && recorder.isRecording()) {
                    recorder.stop(recordParams.audioEnabled);
                }
            }
        }
    };
    /***** S:等待预览Surface************************************/
    private void waitForSurface() {
        try {
            if (!surfaceReady) {
                // Waits only while the surface is marked not ready; once setSurfaceReady(true) or
                // ON_PAUSE frees the permit it is taken and returned at once, leaving the count
                // unchanged. A timeout throws, which both preview starts catch to abandon the
                // start, while an interrupt returns normally.
                if (!surfaceSemaphore.tryAcquire(3000, TimeUnit.MILLISECONDS)) {
                    Log.d("CooCamera", "Time out waiting for surface.");
                    throw new RuntimeException("Time out waiting for surface.");
                } else {
                    surfaceSemaphore.release();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }
/***** E:等待预览Surface************************************/

    /*********S:Handler定义***********************/
    private static final int MSG_UPDATE_ORIENTATION = 1;
    private static final int MSG_UPDATE_ROTATION = 2;
    private static final int MSG_ON_CAPTURE_START = 3;
    private static final int MSG_ON_REFLECT = 4;
    private static final int MSG_ON_ENABLED = 5;
    private static final int MSG_ON_VISIBLE = 6;
    private static final int MSG_ON_ERROR = 257;


    @Override
    public void onTap(int x, int y) {
        if (session != null) {
            session.onTap(x, y);
        }
    }

    /**
     * Filled by the host in capture(); location and picture size are applied only when set, and
     * quality defaults to 80.
     */
    public static class CaptureParams {
        public int rotation;
        public Location location;
        public VideoSize pictureSize;
        public byte jpegQuality = 80;
    }

    /**
     * Created fresh for each photo preview start; zero sizes fall back to 1280x720 there, and
     * pictureFormat is passed to the driver as the host leaves it.
     */
    public static class SizeParams {
        public int previewWidth;
        public int previewHeight;
        public int pictureWidth;
        public int pictureHeight;
        public boolean autoFocusEnabled = true;//自动对焦
        public int pictureFormat;

        public CameraCapabilities.ExposureMode exposureMode = CameraCapabilities.ExposureMode.AUTO;
        public CameraCapabilities.FlashMode flashMode = CameraCapabilities.FlashMode.OFF;
        public CameraCapabilities.FocusMode focusMode = CameraCapabilities.FocusMode.AUTO;
        public CameraCapabilities.WhiteBalance whiteBalanceMode = CameraCapabilities.WhiteBalance.AUTO;
    }


    /**
     * Kept across video preview starts; the defaults give a 1280x720 preview and a 1280x1280
     * picture.
     */
    public class PreviewParams {
        public int previewWidth = 1280;
        public int previewHeight = 720;
        public int pictureWidth = 1280;
        public int pictureHeight = 1280;
        public boolean autoFocus = true;
    }

    /**
     * The package-private sizes are written by startVideoPreview from PreviewParams; the public
     * fields are for the host to fill in fillRecordParams.
     */
    public class RecordParams {
        public boolean audioEnabled = false;
        public Location location;
        public VideoRecorder.Callback recordingCallback;
        public String outputPath;
        public FileDescriptor fileDescriptor;
        public int orientation;

        int width;
        int height;
        int frameWidth;
        int frameHeight;
    }

    public enum CameraMode {
        PHOTO,
        VIDEO,
    }

    public enum Direction {
        NONE,
        HORIZONTAL,
        VERTICAL,
    }

    /**
     * LifeCycle Aware handler.
     */
    @SuppressLint("HandlerLeak")
    private static class CameraHandler extends Handler {
        /**
         * Weak so queued messages do not keep the host alive; messages arriving after the host is
         * collected are dropped.
         */
        private WeakReference<PreviewHost> owner;

        public CameraHandler() {
            super(Looper.getMainLooper());
        }

        public void attach(PreviewHost owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // attach must have run before the first message, which init ensures by attaching
            // before the camera can open.
            PreviewHost target = owner.get();
            if (target != null) {
                int arg1 = msg.arg1;
                switch (msg.what) {
                    case MSG_UPDATE_ORIENTATION:
                        target.onCameraOpened(arg1);
                        break;
                    case MSG_UPDATE_ROTATION:
                        target.setActive(true);
                        target.onPreviewStarted(arg1);
                        break;
                    case MSG_ON_CAPTURE_START:
                        target.onActiveFocusFinish();
                        break;
                    case MSG_ON_REFLECT:
                        // arg1 carries the mirrored flag, so mirrored captures get no shutter
                        // callback.
                        if (arg1 == 0) {
                            target.onShutter();
                        }
                        break;
                    case MSG_ON_ENABLED:
                        target.setPreviewEnabled(arg1 == 0);
                        break;
                    case MSG_ON_VISIBLE:
                        // An arg1 of 1 hides the preview and 0 shows it, matching capture() and
                        // onSnapshotCompleted.
                        target.setPreviewEnabled(arg1 == 0);
                        break;
                    case MSG_ON_ERROR:
                        target.onCameraError(arg1, msg.arg2);
                        break;
                }
            }
        }
    }

    /***********E:Handler定义********************/

    public interface PreviewHost {
        void fillPhotoParams(SizeParams params);

        /**
         * Receives the same object each time, already holding defaults or earlier values.
         */
        void fillPreviewParams(@NonNull PreviewParams params);

        void fillRecordParams(@NonNull RecordParams params);

        /**
         * Null makes a preview start wait up to 3000 ms when the surface has been marked not
         * ready.
         */
        @Nullable
        SurfaceTexture getSurfaceTexture();

        FocusManager.FocusUI getFocusUI();

        @Nullable
        Rect getCropRect();

        /**
         * Read on every open, including the reopen after switchCamera.
         */
        int getCameraPosition();

        void onShutter();

        void fillCaptureParams(CaptureParams params);

        void onPictureTaken(byte[] data, int orientation);

        /** Only hosts that start the preview with video frames get them. */
        default void onVideoFrame(byte[] data, int orientation) {
        }

        void setPreviewEnabled(boolean preview);

        /**
         * Set true from the main-thread handler when the preview starts, and false directly by
         * pausePreview on the calling thread.
         */
        void setActive(boolean preview);

        void onCameraAttached(@NonNull CooCamera camera);

        void onActiveFocusFinish();

        void onCameraOpened(int cameraId);

        void onCameraError(int cameraId, int error);

        void onPreviewStarted(int cameraId);

        Context getContext();

        int getOrientation();
    }
}
