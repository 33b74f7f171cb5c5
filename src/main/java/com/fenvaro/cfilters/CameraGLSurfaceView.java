/*
 * Hosts the camera preview on a GLSurfaceView and hands drawing to an OnScreenRender, which it
 * creates with an OpenGL ES 2 context and renders only on request. setAspectRatio records the
 * video size, passes it to the renderer and posts the wanted buffer size to a main-thread handler,
 * which calls setFixedSize. onMeasure then sizes the view from the same video size. Pause, resume,
 * the filter id, the surface texture and its listener are forwarded to the renderer, and the
 * renderer is released when the surface is destroyed.
 */
package com.fenvaro.cfilters;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.TextureView;

import java.lang.ref.WeakReference;

/**
 * Camera preview view
 * Display the processed camera data
 * @see OnScreenRender
 */
public class CameraGLSurfaceView extends GLSurfaceView {
    private OnScreenRender renderer;
    /**
     * Surface width from the last surfaceChanged; setAspectRatio scales to it in keep-ratio mode.
     */
    private int viewWidth = 0;
    private Handler handler;
    private boolean keepAspectRatio = true;
    /**
     * Zero until setAspectRatio runs; while it is zero, onMeasure takes the measure specs as
     * given.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;

    public CameraGLSurfaceView(Context context) {
        super(context);
        this.initRenderer(context);
    }

    public CameraGLSurfaceView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.initRenderer(context);
    }

    private void updateFixedSize(int width, int height) {
        SurfaceHolder holder = getHolder();
        if (holder == null) {
            Log.e("CameraGLSurfaceView", "setAspectRatio update fixed size failed!");
            return;
        }
        holder.setFixedSize(width, height);
    }

    private void initRenderer(Context context) {
        this.renderer = new OnScreenRender(this);
        this.setEGLContextClientVersion(2);
        this.setRenderer(renderer);
        // Frames are drawn only when a render is requested, not in a continuous loop.
        this.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        // The handler runs on the main looper, so setFixedSize runs there whatever thread calls
        // setAspectRatio.
        this.handler = new SizeHandler(context, this);
    }

    public void setAspectRatio(int width, int height, boolean keepAspectRatio) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Size cannot be negative.");
        this.keepAspectRatio = keepAspectRatio;
        int targetWidth = width;
        int targetHeight = height;
        // Keep-ratio mode stores the size in portrait order and takes the height from the view
        // width. Example: 1920x1080 with viewWidth 1080 gives a video size of 1080x1920 and a
        // target of 1080 x (1080*1920/1080) = 1920.
        if (this.keepAspectRatio) {
            this.videoWidth = width > height ? height : width;
            this.videoHeight = height > width ? height : width;
            targetWidth = this.viewWidth;
            targetHeight = targetWidth * this.videoHeight / this.videoWidth;
        } else {
            this.videoWidth = width;
            this.videoHeight = height;
            targetWidth = this.videoWidth;
            targetHeight = this.videoHeight;
        }
        if (this.renderer != null) this.renderer.setFrameSize(this.videoWidth, this.videoHeight);
        // arg1 and arg2 carry the target width and height to SizeHandler.
        handler.obtainMessage(0, targetWidth, targetHeight).sendToTarget();
    }

    public int getEffectId() {
        return this.renderer.getFilterId();
    }

    public SurfaceTexture getSurfaceTexture() {
        return this.renderer.getSurfaceTexture();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (this.videoWidth == 0 || this.videoHeight == 0) {
            this.setMeasuredDimension(width, height);
            return;
        }
        // Fits the video ratio inside the measure specs. Example: video 1080x1920 in specs
        // 1080x2400 gives 2400*1080/1920 = 1350, which exceeds 1080, so the width stays 1080 and
        // the height becomes 1920*1080/1080 = 1920.
        if (this.keepAspectRatio) {
            if (width < height * this.videoWidth / this.videoHeight)
                this.setMeasuredDimension(width, this.videoHeight * width / this.videoWidth);
            else
                this.setMeasuredDimension(this.videoWidth * height / this.videoHeight, height);
        } else {
            // Without keep-ratio, the view takes the video size with the smaller side as its
            // width.
            if (this.videoWidth < this.videoHeight) {
                this.setMeasuredDimension(this.videoWidth, this.videoHeight);
            } else {
                this.setMeasuredDimension(this.videoHeight, this.videoWidth);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        this.renderer.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.renderer.resume();
    }

    public void setEffectId(int id) {
        this.renderer.setFilterId(id);
    }

    public void setSurfaceTextureListener(TextureView.SurfaceTextureListener listener) {
        this.renderer.setSurfaceListener(listener);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        super.surfaceChanged(holder, format, w, h);
        this.viewWidth = w;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        if (this.renderer != null) this.renderer.release();
    }

    private static class SizeHandler extends Handler {
        /**
         * Held weakly so a queued message does not keep a discarded view alive; if the view is
         * gone, the message is dropped.
         */
        WeakReference<CameraGLSurfaceView> viewRef;

        protected SizeHandler(Context context, CameraGLSurfaceView view) {
            super(context.getMainLooper());
            this.viewRef = new WeakReference<CameraGLSurfaceView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CameraGLSurfaceView glSurfaceView = viewRef.get();
            if (glSurfaceView != null) glSurfaceView.updateFixedSize(msg.arg1, msg.arg2);
        }
    }
}
