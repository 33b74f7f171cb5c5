package com.fenvaro.lib.cameracompat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * The camera jobs driven through CooCamera, with a host standing in for the camera screen and
 * Robolectric's Camera1 as the device (back camera 0 and front camera 1, both at 90 degrees).
 */
@SuppressWarnings("deprecation")
@RunWith(RobolectricTestRunner.class)
public class CooCameraTest {

    private final Host host = new Host();

    @Before
    public void setUp() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    @After
    public void tearDown() {
        host.lifecycle.setCurrentState(Lifecycle.State.DESTROYED);
    }

    @Test
    public void previewStartsInPhotoAndVideoModeAndCameraClosesOnPause() {
        startPhotoPreview();
        Camera.Parameters parameters = camera().getParameters();
        assertTrue(shadowCamera().isPreviewing());
        assertEquals(90, shadowCamera().getDisplayOrientation());
        assertEquals("640x480", parameters.get("preview-size"));
        assertEquals("800x600", parameters.get("picture-size"));

        host.camera.switchMode(false, CooCamera.CameraMode.VIDEO);
        waitFor(() -> host.previewStarts == 2);
        assertEquals("320x240", parameters.get("preview-size"));
        assertEquals("320x240", parameters.get("video-size"));

        ShadowCamera shadow = shadowCamera();
        host.lifecycle.setCurrentState(Lifecycle.State.STARTED);
        assertTrue(shadow.isReleased());
        assertFalse(host.active);
    }

    @Test
    public void pictureReachesHostWithItsRotation() {
        startPhotoPreview();
        host.camera.takePicture(false);
        shadowOf(Looper.getMainLooper()).idle();

        // Device at 90 on a back sensor at 90 gives a picture turned by 180.
        assertArrayEquals(new byte[0], host.picture);
        assertEquals(180, host.pictureRotation);
        assertEquals(1, host.shutters);
        assertTrue(shadowCamera().isPreviewing());
    }

    @Test
    public void videoRecordsToFileAndStops() {
        startPhotoPreview();
        host.camera.switchMode(false, CooCamera.CameraMode.VIDEO);
        waitFor(() -> host.previewStarts == 2);

        assertTrue(host.camera.startRecording());
        MediaRecorder mediaRecorder = ReflectionHelpers.getField(
                ReflectionHelpers.getField(host.camera, "recorder"), "recorder");
        ShadowMediaRecorder shadow = shadowOf(mediaRecorder);
        assertEquals(host.videoFile.getPath(), shadow.getOutputPath());
        assertEquals(camera(), shadow.getCamera());
        assertEquals(320, shadow.getVideoWidth());
        assertFalse(shadowCamera().isLocked());

        assertTrue(host.camera.stopRecording());
        assertEquals("[requestAudioFocus, abandonAudioFocus, onRecordingStopped]", host.recorderEvents.toString());
    }

    @Test
    public void switchCameraOpensTheOtherCamera() {
        startPhotoPreview();
        host.position = 1;
        host.camera.switchCamera(1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(1, host.openedId);
        assertEquals(2, host.camera.getCameraCount());
    }

    @Test
    public void flashModeReachesCameraUnlessTheCameraLacksIt() {
        startPhotoPreview();
        apply(settings -> settings.setFlashMode(CameraCapabilities.FlashMode.ON));
        assertEquals("on", camera().getParameters().getFlashMode());

        // The camera lists auto, on and off only.
        apply(settings -> settings.setFlashMode(CameraCapabilities.FlashMode.TORCH));
        assertEquals("on", camera().getParameters().getFlashMode());
    }

    @Test
    public void zoomRatioPicksTheZoomStep() {
        presetParameters("zoom-supported", "true", "max-zoom", "3", "zoom-ratios", "100,150,200,400");
        startPhotoPreview();
        float max = host.camera.getCapabilities().getMaxZoomRatio();
        apply(settings -> settings.setZoomRatio(max * 50 / 100));

        assertEquals(4f, max, 0f);
        assertEquals(2, host.camera.getZoom());
    }

    @Test
    public void exposureCompensationReachesCamera() {
        startPhotoPreview();
        CameraCapabilities capabilities = host.camera.getCapabilities();
        apply(settings -> settings.setExposureCompensation(capabilities.getMaxExposureCompensation()));

        assertEquals(6, camera().getParameters().getExposureCompensation());
    }

    @Test
    public void manualSettingsReachCameraParameters() {
        presetParameters("iso-values", "auto,ISO100,ISO800", "whitebalance-values", "auto,daylight",
                "scene-mode-values", "auto,night", "focus-mode-values", "auto,manual");
        startPhotoPreview();
        apply(settings -> {
            settings.setIso(CameraCapabilities.Iso.ISO800);
            settings.setWhiteBalance(CameraCapabilities.WhiteBalance.DAYLIGHT);
            settings.setSceneMode(CameraCapabilities.SceneMode.NIGHT);
            settings.setFocusMode(CameraCapabilities.FocusMode.MANUAL);
            settings.setFocusDistance(50f);
            settings.setExposureTime(2000L);
        });

        Camera.Parameters parameters = camera().getParameters();
        assertEquals("ISO800", parameters.get("iso"));
        assertEquals("daylight", parameters.getWhiteBalance());
        assertEquals("night", parameters.getSceneMode());
        assertEquals("manual", parameters.getFocusMode());
        assertEquals("50", parameters.get("manual-focus-position"));
        assertEquals("2000", parameters.get("exposure-time"));
    }

    @Test
    public void tapFocusesThereAndReportsToFocusUi() {
        startPhotoPreview();
        PreviewGestures gestures = new PreviewGestures(host.getContext(), null);
        gestures.setUICallback(host);
        gestures.setCamera(host.camera);
        long now = SystemClock.uptimeMillis();
        gestures.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 250, 500, 0));
        gestures.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 250, 500, 0));

        assertEquals("setFocusPosition 250 500, onFocusStarted", String.join(", ", host.focusEvents));
        assertTrue(shadowCamera().hasRequestedAutoFocus());
        // The left middle of the portrait view is the lower middle of a sensor turned by 90.
        assertEquals(new Rect(-100, 400, 100, 600), camera().getParameters().getFocusAreas().get(0).rect);

        shadowCamera().invokeAutoFocusCallback(true, camera());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onFocusSucceeded true", host.focusEvents.get(2));
        assertEquals(1, host.activeFocusFinished);
    }

    private void startPhotoPreview() {
        CooCamera.bind(host, host);
        host.lifecycle.setCurrentState(Lifecycle.State.RESUMED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, host.openedId);
        host.camera.startPreviewAsync(false, CooCamera.CameraMode.PHOTO);
        waitFor(() -> host.previewStarts == 1);
    }

    private void apply(Consumer<CameraSettings> change) {
        CameraSettings settings = host.camera.getSettings();
        change.accept(settings);
        host.camera.applySettings(settings);
    }

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** Robolectric keeps the parameters of camera 0 for its later opens. */
    private static void presetParameters(String... keysAndValues) {
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            parameters.set(keysAndValues[i], keysAndValues[i + 1]);
        }
        camera.setParameters(parameters);
        camera.release();
    }

    private static Camera camera() {
        return ReflectionHelpers.getField(CameraFactory.createDriver(CameraType.AUTO), "camera");
    }

    private static ShadowCamera shadowCamera() {
        return shadowOf(camera());
    }

    /** The preview starts on a thread of its own and reports through the main looper. */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static class Host implements CooCamera.PreviewHost, FocusManager.FocusUI, LifecycleOwner {
        final LifecycleRegistry lifecycle = new LifecycleRegistry(this);
        final SurfaceTexture texture = new SurfaceTexture(0);
        final File videoFile = new File(RuntimeEnvironment.getApplication().getCacheDir(), "video.mp4");
        final List<String> recorderEvents = new ArrayList<>();
        final List<String> focusEvents = new ArrayList<>();
        CooCamera camera;
        int position;
        int openedId = -1;
        volatile int previewStarts;
        int shutters;
        int activeFocusFinished;
        boolean active;
        byte[] picture;
        int pictureRotation = -1;

        @NonNull
        @Override
        public Lifecycle getLifecycle() {
            return lifecycle;
        }

        @Override
        public void fillPhotoParams(CooCamera.SizeParams params) {
            params.previewWidth = 640;
            params.previewHeight = 480;
            params.pictureWidth = 800;
            params.pictureHeight = 600;
            params.pictureFormat = ImageFormat.JPEG;
        }

        @Override
        public void fillPreviewParams(@NonNull CooCamera.PreviewParams params) {
            params.previewWidth = 320;
            params.previewHeight = 240;
        }

        @Override
        public void fillRecordParams(@NonNull CooCamera.RecordParams params) {
            params.outputPath = videoFile.getPath();
            params.orientation = 90;
            params.recordingCallback = new VideoRecorder.Callback() {
                @Override
                public void requestAudioFocus() {
                    recorderEvents.add("requestAudioFocus");
                }

                @Override
                public void onRecordingStopped() {
                    recorderEvents.add("onRecordingStopped");
                }

                @Override
                public void abandonAudioFocus() {
                    recorderEvents.add("abandonAudioFocus");
                }

                @Override
                public void onRecordingTimeChanged(long milliseconds) {
                }
            };
        }

        @Override
        public SurfaceTexture getSurfaceTexture() {
            return texture;
        }

        @Override
        public FocusManager.FocusUI getFocusUI() {
            return this;
        }

        @Override
        public Rect getCropRect() {
            return new Rect(0, 0, 1000, 1000);
        }

        @Override
        public int getCameraPosition() {
            return position;
        }

        @Override
        public void onShutter() {
            shutters++;
        }

        @Override
        public void fillCaptureParams(CooCamera.CaptureParams params) {
            params.rotation = 90;
        }

        @Override
        public void onPictureTaken(byte[] data, int orientation) {
            picture = data;
            pictureRotation = orientation;
        }

        @Override
        public void setPreviewEnabled(boolean preview) {
        }

        @Override
        public void setActive(boolean active) {
            this.active = active;
        }

        @Override
        public void onCameraAttached(@NonNull CooCamera camera) {
            this.camera = camera;
        }

        @Override
        public void onActiveFocusFinish() {
            activeFocusFinished++;
        }

        @Override
        public void onCameraOpened(int cameraId) {
            openedId = cameraId;
        }

        @Override
        public void onCameraError(int cameraId, int error) {
        }

        @Override
        public void onPreviewStarted(int cameraId) {
            previewStarts++;
        }

        @Override
        public Context getContext() {
            return RuntimeEnvironment.getApplication();
        }

        @Override
        public int getOrientation() {
            return 0;
        }

        @Override
        public void setFocusPosition(float x, float y) {
            focusEvents.add("setFocusPosition " + (int) x + " " + (int) y);
        }

        @Override
        public void onFocusStarted() {
            focusEvents.add("onFocusStarted");
        }

        @Override
        public void onCenterFocusStarted() {
        }

        @Override
        public void onFocusSucceeded(boolean autoClear) {
            focusEvents.add("onFocusSucceeded " + autoClear);
        }

        @Override
        public void onFocusFailed(boolean timeout) {
        }

        @Override
        public void cancelFocus() {
        }

        @Override
        public void clearFocus() {
        }
    }
}
