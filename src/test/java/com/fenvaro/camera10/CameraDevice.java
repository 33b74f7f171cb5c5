package com.fenvaro.camera10;

import android.app.Activity;
import android.hardware.Camera;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.GLSurfaceView;

import com.fenvaro.camera10.utils.PreferenceStore;
import com.filter.hdcamera.prok.R;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEGL14;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * The phone the camera screen runs on, as far as Robolectric lacks it: a back (0) and a front (1)
 * camera at 90 degrees with photo, preview and video sizes of 4:3, 16:9 and 1:1 and the manual
 * modes, whose pictures are {@link #PICTURE} ({@link Sensor}), a GPU whose pbuffers reach 4096
 * pixels ({@link Gpu}; both for @Config(shadows)), and the display's GL surface handed to the
 * preview's renderer. A JVM loads the camera's native effects library into one class loader only,
 * so the tests that draw the preview share one Robolectric sandbox: this config, in NATIVE graphics.
 */
@SuppressWarnings("deprecation")
public final class CameraDevice {
    private static final String PARAMETERS = "picture-size-values=4000x3000,3840x2160,3000x3000;"
            + "preview-size-values=1440x1080,1920x1080,1080x1080;video-size-values=1920x1080,1280x720;"
            + "preview-size=1440x1080;picture-size=4000x3000;picture-format=jpeg;preview-format=yuv420sp;"
            + "flash-mode=off;flash-mode-values=off,on,auto,torch;focus-mode=auto;"
            + "focus-mode-values=auto,continuous-picture,manual;max-focus-pos-ratio=10;"
            + "whitebalance=auto;whitebalance-values=auto,incandescent,fluorescent,daylight,cloudy-daylight;"
            + "scene-mode=auto;scene-mode-values=auto,night,sunset,sports,hdr,party;"
            + "iso=auto;iso-values=auto,ISO100,ISO200,ISO400,ISO800,ISO1600;"
            + "min-exposure-time=1000000;max-exposure-time=33333333;"
            + "exposure-compensation=0;min-exposure-compensation=-6;max-exposure-compensation=6;"
            + "exposure-compensation-step=0.5;zoom-supported=true;zoom=0;max-zoom=3;zoom-ratios=100,150,200,400;"
            + "max-num-focus-areas=1;max-num-metering-areas=1;video-snapshot-supported=true";

    /** An 8x8 JPEG, black on its left half and white on its right. */
    public static final byte[] PICTURE = picture();

    private CameraDevice() {
    }

    private static byte[] picture() {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(java.awt.Color.WHITE);
        graphics.fillRect(4, 0, 4, 8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return out.toByteArray();
    }

    /** The cameras, with their parameters as new, and the camera's stored settings cleared. */
    public static void install() {
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            info.orientation = 90;
            ShadowCamera.addCameraInfo(id, info);
            // Robolectric keeps a camera's parameters for its later opens, across tests too
            Camera camera = Camera.open(id);
            Camera.Parameters parameters = camera.getParameters();
            parameters.unflatten(PARAMETERS);
            camera.setParameters(parameters);
            camera.release();
        }
        ReflectionHelpers.setStaticField(PreferenceStore.class, "prefs", null);
    }

    /** The GL surface of the display, which Robolectric has none of, given to the preview. */
    public static void showSurface(Activity activity) {
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(activity.findViewById(R.id.texture), "renderer");
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 720, 1280);
    }

    @Implements(Camera.class)
    public static class Sensor extends ShadowCamera {
        @RealObject
        private Camera camera;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            shutter.onShutter();
            jpeg.onPictureTaken(PICTURE.clone(), camera);
        }
    }

    @Implements(EGL14.class)
    public static class Gpu extends ShadowEGL14 {
        @Implementation
        protected static boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value, int offset) {
            value[offset] = 4096;
            return true;
        }
    }
}
