/*
 * Runs filter processing of JPEG and bitmap data without a display, each instance on its own
 * HandlerThread with its native renderer state behind nativeHandle. The public methods package
 * each request into a Message, and OffScreenHandler runs them in queue order on that thread,
 * calling NativeFilterBridge and then the caller's ResultCallback on that same thread. A separate
 * static path probes the largest pbuffer size once on a background thread, and getMaxSize throws
 * until that probe finishes. Callers go create, init, wait for isInitialized, drawJpeg any number
 * of times, then requestRelease.
 */
package com.fenvaro.cfilters;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

public class OffScreenRender {

    private FrameListener listener;
    private HandlerThread thread;
    private AssetManager assets;
    private long nativeHandle;
    private Handler handler;

    /**
     * Numbers thread names and goes down on release, so names can repeat: create A (1), create B
     * (2), release A (back to 1), create C (2) gives C the same name as B.
     */
    private static int threadCounter = 0;
    private static volatile boolean initialized = false;
    /**
     * Stays null until initSizeAsync finishes, and is also null if the EGL14 query failed. It is
     * written before initialized, so a reader that sees the volatile flag true also sees this
     * value.
     */
    private static volatile Size size = null;

    /**
     * Count of live instances, raised in the constructor and lowered when MSG_RELEASE runs.
     */
    private static AtomicInteger instanceCount = new AtomicInteger();

    public static OffScreenRender create(AssetManager assets,
                                         FrameListener listener) {

        return new OffScreenRender(assets, listener);
    }

    /**
     * Throws until the background probe has set initialized; after that it can still return null
     * when the query failed.
     */
    public static Size getMaxSize() {
        if (!initialized) {
            throw new IllegalStateException("Please inited OffScreen first!");
        }
        return size;
    }

    /**
     * Returns at once; the probe runs on a new plain thread, and each call starts another probe
     * that overwrites size.
     */
    public static void initSizeAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                size = querySize();
                initialized = true;
            }
        }).start();
    }

    private static Size querySize() {

        Size size;

        // EGL10 has no constant for the OpenGL ES 2 renderable bit, so it is named here.
        final int EGL_OPENGL_ES2_BIT = 4;

        // Asks for an RGBA 8-8-8-8 config with a 16-bit depth buffer that supports OpenGL ES 2 and
        // pbuffer surfaces; the list must end with EGL_NONE.
        final int[] configAttribs = {
                EGL10.EGL_BUFFER_SIZE, 32,
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_DEPTH_SIZE, 16,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
                EGL10.EGL_NONE
        };

        int[] version = new int[2];

        // API 17 and later use EGL14; older devices run the same query through the EGL10 API.
        if (Build.VERSION.SDK_INT >= 17) {

            EGLDisplay egl14Display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);

            // The major version is written to version[0] and the minor to version[1]; neither is
            // read afterwards.
            if (!EGL14.eglInitialize(egl14Display, version, 0, version, 1)) {
                Log.e("OffScreenRender", "findSupportedMaxSize failed by EGLDisplay init.");
                return null;
            }

            int[] numConfigs = new int[1];
            EGLConfig[] configs = new EGLConfig[1];
            // Only the first matching config is requested; on failure the display is terminated
            // before null is returned.
            if (!EGL14.eglChooseConfig(egl14Display, configAttribs, 0, configs, 0, configs.length, numConfigs, 0)) {
                Log.e("OffScreenRender", "findSupportedMaxSize failed by eglChooseConfig.");
                EGL14.eglTerminate(egl14Display);
                return null;
            }

            // Each array starts at 0, and that 0 is what remains if the attribute read does not
            // write it.
            int[] tmpW = new int[1];
            EGL14.eglGetConfigAttrib(egl14Display, configs[0], EGL14.EGL_MAX_PBUFFER_WIDTH, tmpW, 0);

            int[] tmpH = new int[1];
            EGL14.eglGetConfigAttrib(egl14Display, configs[0], EGL14.EGL_MAX_PBUFFER_HEIGHT, tmpH, 0);

            // The display is terminated once both limits are read, since no surface or context is
            // created here.
            EGL14.eglTerminate(egl14Display);

            size = new Size(tmpW[0], tmpH[0]);
        } else {
            EGL10 egl = (EGL10) EGLContext.getEGL();
            javax.microedition.khronos.egl.EGLDisplay egl10Display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

            egl.eglInitialize(egl10Display, version);

            javax.microedition.khronos.egl.EGLConfig[] configs = new javax.microedition.khronos.egl.EGLConfig[1];
            int[] numConfigs = new int[1];
            egl.eglChooseConfig(egl10Display, configAttribs, configs, 1, numConfigs);

            int[] tmpW = new int[1];
            egl.eglGetConfigAttrib(egl10Display, configs[0], EGL10.EGL_MAX_PBUFFER_WIDTH, tmpW);

            int[] tmpH = new int[1];
            egl.eglGetConfigAttrib(egl10Display, configs[0], EGL10.EGL_MAX_PBUFFER_HEIGHT, tmpH);

            egl.eglTerminate(egl10Display);

            size = new Size(tmpW[0], tmpH[0]);
        }
        return size;
    }

    /**
     * The thread must be started before getLooper can return its looper for the handler. The
     * native object gets a weak reference, so it does not keep this instance reachable.
     */
    private OffScreenRender(AssetManager assets, FrameListener listener) {
        this.listener = listener;
        this.assets = assets;
        threadCounter++;
        instanceCount.incrementAndGet();

        thread = new HandlerThread("eglThread+" + threadCounter);
        thread.start();

        handler = new OffScreenHandler(thread.getLooper(), this);
        nativeHandle = NativeFilterBridge.offScreenCreate(new WeakReference<>(this));
    }

    /**
     * Runs on the render thread after the native release. quitSafely on API 18 and up still
     * delivers messages already due; quit on older versions drops every pending one.
     */
    private void release() {
        threadCounter--;
        instanceCount.decrementAndGet();
        if (Build.VERSION.SDK_INT >= 18) {
            thread.quitSafely();
        } else {
            thread.quit();
        }
    }

    /**
     * Initialization is queued on the render thread, and isInitialized stays false until it has run
     * there. A drawJpeg called right after init can therefore be skipped.
     */
    public void init(int width, int height) {
        if (NativeFilterBridge.offScreenIsInited(nativeHandle)) {
            // all-ready inited
            return;
        }
        // Width and height travel in arg1 and arg2 and reach the native renderer on the render
        // thread.
        Message msg = handler.obtainMessage();
        msg.what = OffScreenHandler.MSG_INIT;
        msg.arg1 = width;
        msg.arg2 = height;
        handler.sendMessage(msg);
    }

    /**
     * Forwards only what, arg1 and arg2; data is dropped, and with no listener the event is
     * ignored.
     */
    public void dispatchEvent(int what, int arg1, int arg2, Object data) {
        if (listener != null) {
            listener.onEvent(what, arg1, arg2);
        }
    }

    /**
     * Drops the request with a warning if the native side is not inited yet. Otherwise filterId
     * goes in arg1, the callback in obj and the bytes in a Bundle under "jpeg"; the callback later
     * runs on the render thread, not the caller's.
     */
    public void drawJpeg(byte[] jpeg, int filterId, ResultCallback callback) {
        if (!NativeFilterBridge.offScreenIsInited(nativeHandle)) {
            Log.w("OffScreenRender", "Con't draw before inited!");
            return;
        }
        Message msg = handler.obtainMessage();
        msg.what = OffScreenHandler.MSG_DRAW_JPEG;
        msg.arg1 = filterId;
        msg.obj = callback;
        Bundle bundle = new Bundle();
        bundle.putByteArray("jpeg", jpeg);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    public boolean isInitialized() {
        return NativeFilterBridge.offScreenIsInited(nativeHandle);
    }

    /**
     * Request release native resources.
     */
    public void requestRelease() {
        // After MSG_RELEASE runs, the render thread's looper quits, so any message sent later is
        // not delivered. A renderer whose init never ran is released too: its thread and native
        // handle exist from create.
        handler.sendEmptyMessage(OffScreenHandler.MSG_RELEASE);
    }

    /**
     * Blocks until every message queued before this call has run, by posting a runnable behind
     * them that notifies the waiting thread. The lock is held while posting, so the runnable
     * cannot notify before wait releases it. Returns false if the looper has quit or the wait is
     * interrupted; called on the render thread it would block forever, since the runnable could
     * not run.
     */
    public boolean waitForIdle() {
        final Object lock = new Object();
        Runnable waitIdle = new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        };

        synchronized (lock) {
            if (!handler.post(waitIdle)) {
                return false;
            }
            try {
                lock.wait();
            } catch (InterruptedException e) {
                Log.v("OffScreenRender", "waitDone interrupted");
                return false;
            }
        }
        return true;
    }

    public interface FrameListener {

        void onEvent(int event, int arg1, int arg2);
    }

    public interface ResultCallback {
        void onBitmapReady(Bitmap bitmap);

        void onJpegReady(byte[] jpeg);
    }

    private static class OffScreenHandler extends Handler {

        /**
         * Weak, so queued messages do not keep the renderer alive; once it is collected, further
         * messages are dropped.
         */
        WeakReference<OffScreenRender> owner;

        private static final int MSG_INIT = 1;
        private static final int MSG_RELEASE = 2;
        private static final int MSG_DRAW_JPEG = 3;
        private static final int MSG_DRAW_BITMAP = 4;

        public OffScreenHandler(Looper looper, OffScreenRender owner) {
            super(looper);
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            OffScreenRender render = owner.get();
            if (render == null) return;

            switch (msg.what) {
                case MSG_INIT:
                    int width = msg.arg1;
                    int height = msg.arg2;
                    NativeFilterBridge.offScreenInit(render.nativeHandle, width, height);
                    break;
                case MSG_RELEASE:
                    // Native resources are freed first, then the thread's looper quits.
                    NativeFilterBridge.offScreenRelease(render.nativeHandle);
                    render.release();
                    break;
                case MSG_DRAW_JPEG:
                    // Without an AssetManager the request is skipped and its callback is never
                    // called.
                    if (render.assets == null) break;
                    int filterId = msg.arg1;
                    Object callback2 = msg.obj;
                    Bundle data2 = msg.getData();
                    byte[] jpeg = data2.getByteArray("jpeg");
                    byte[] outjpeg = NativeFilterBridge.offScreenProcessJpeg(
                            render.nativeHandle, jpeg, filterId, render.assets);

                    if (callback2 != null && callback2 instanceof ResultCallback) {
                        ((ResultCallback) callback2).onJpegReady(outjpeg);
                    }
                    break;
                case MSG_DRAW_BITMAP:
                    if (render.assets == null) break;
                    int filterId2 = msg.arg1;
                    Object callback3 = msg.obj;
                    Bundle data3 = msg.getData();
                    // The bitmap arrives as a parcelable under "bitmap", and the same Bitmap
                    // object is handed to onBitmapReady after the native call.
                    Bitmap bitmap = data3.getParcelable("bitmap");
                    NativeFilterBridge.offScreenProcessBitmap(
                            render.nativeHandle, bitmap, filterId2, render.assets);
                    if (callback3 != null && callback3 instanceof ResultCallback) {
                        ((ResultCallback) callback3).onBitmapReady(bitmap);
                    }
                    break;
            }
        }
    }
}
