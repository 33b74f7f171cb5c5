/*
 * Draws an external OES texture fed by a SurfaceTexture to a GLSurfaceView or a GlSurfaceThread,
 * through a base filter with id 1 and optionally a second effect filter. onSurfaceCreated builds
 * the texture, SurfaceTexture and base filter and sets state to STATE_INITED; each new frame
 * triggers requestRender, and renderFrame latches and draws it. Filter changes go from setFilterId
 * through EffectFilter.createAsync to onCreated, which queues applyFilter on the GL thread so its
 * GL calls run there. An optional SurfaceTextureListener is told of availability, size changes,
 * updates and destruction.
 */
package com.fenvaro.cfilters;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.TextureView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OnScreenRender implements GlSurfaceThread.DrawCallback, SurfaceTexture.OnFrameAvailableListener, EffectFilter.EffectCreateListener {

    private EffectFilter baseFilter;
    private EffectFilter activeFilter;
    private int filterId;
    private int textureId;
    private GLSurfaceView glView;
    private GlSurfaceThread glThread;
    private SurfaceTexture surfaceTexture;
    private TextureView.SurfaceTextureListener surfaceListener;
    private boolean paused;
    private int state = 0;
    private int surfaceWidth;
    private int surfaceHeight;
    private int frameWidth;
    private int frameHeight;

    /**
     * state becomes STATE_INITED at the end of onSurfaceCreated and STATE_RELEASED in release;
     * applyFilter installs filters only while it is STATE_INITED.
     */
    private static final int STATE_WAIT_INIT = 0;
    private static final int STATE_INITED = 1;
    private static final int STATE_RELEASED = 2;

    public OnScreenRender(GLSurfaceView glView) {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                EffectFilter.createAsync(
                        65538,
                        OnScreenRender.this.glView.getContext().getAssets(), OnScreenRender.this);
            }
        };
        // Nothing is drawn until resume is called.
        paused = true;
        this.glView = glView;
        filterId = 0;
        state = STATE_WAIT_INIT;
    }

    private boolean renderFrame(GL10 gl) {
        // Returns false without drawing while paused or before a SurfaceTexture exists.
        if (paused || !isReady()) return false;
        GLES20.glClearColor(1, 1, 1, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Latches the newest frame into the OES texture; the transform matrix read next belongs to
        // that frame.
        surfaceTexture.updateTexImage();
        float[] matrix = new float[16];
        surfaceTexture.getTransformMatrix(matrix);

        //draw
        if (baseFilter.isInited()) {
            baseFilter.setTransformMatrix(matrix);
            // With an inited active filter, the base filter renders into its framebuffer and the
            // active filter draws that result to the screen. Otherwise the base filter draws
            // directly.
            if (activeFilter != null && activeFilter.isInited()) {
                int filteredTextureId = baseFilter.drawToFrameBuffer(textureId, true);
                activeFilter.onDraw(filteredTextureId, false);
            } else {
                baseFilter.onDraw(textureId, true);
            }
        }

        // The listener hears of every frame that gets this far, even when the base filter was not
        // inited and nothing was drawn.
        if (surfaceListener != null) {
            surfaceListener.onSurfaceTextureUpdated(surfaceTexture);
        }
        return true;
    }

    /**
     * Runs on the GL thread. The previous active filter is destroyed first, even when the state
     * check below then returns early.
     */
    private void applyFilter(EffectFilter filter) {

        if (activeFilter != null) {
            activeFilter.destroy();
        }

        if (state != STATE_INITED) {
            return;
        }

        // Ids 0 and 1 mean no extra effect: a filter with id 1 leaves activeFilter null, so the
        // frame buffer is torn down and the base filter draws straight to the screen.
        activeFilter = filter.getFilterId() > 1 ?
                filter : null;
        baseFilter.setInputSize(frameWidth, frameHeight);
        baseFilter.setOutputSize(surfaceWidth, surfaceHeight);

        if (activeFilter != null) {
            activeFilter.init(180, true, false);
            GLES20.glUseProgram(activeFilter.getProgram());
            activeFilter.setInputSize(frameWidth, frameHeight);
            activeFilter.setOutputSize(surfaceWidth, surfaceHeight);
            // The base filter now renders into a frame-sized frame buffer, whose texture the
            // active filter draws from.
            baseFilter.initFrameBuffer(frameWidth, frameHeight);
        } else {
            baseFilter.destroyFrameBuffer();
        }
    }

    /**
     * Prefers the GlSurfaceThread's view context, then glView's; returns null when both are null.
     */
    private Context resolveContext() {
        TextureView textureView = (TextureView) glThread;
        Context context = null;
        if (textureView != null) {
            context = textureView.getContext();
        } else if (glView != null) {
            context = glView.getContext();
        }
        return context;
    }

    @Override
    public void release() {
        Log.d("OnScreenRender", "onSurfaceDestroyed");
        // Repeat calls return at once, so resources are freed once per initialized surface.
        if (state == STATE_RELEASED) return;
        state = STATE_RELEASED;

        if (baseFilter != null) {
            if (baseFilter.isInited()) {
                baseFilter.destroy();
            }
            baseFilter = null;
        }
        if (activeFilter != null) {
            if (activeFilter.isInited()) {
                activeFilter.destroy();
            }
            activeFilter = null;
        }
        // The listener is told before the SurfaceTexture is released, so it still gets the live
        // object.
        if (surfaceListener != null) {
            surfaceListener.onSurfaceTextureDestroyed(surfaceTexture);
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    public void setFilterId(int filterId) {
        // Kept so onSurfaceCreated can request it again for a new GL context; the filter is built
        // asynchronously and arrives through onCreated.
        this.filterId = filterId;
        EffectFilter.createAsync(filterId, resolveContext().getAssets(), this);
    }

    public void setFrameSize(int width, int height) {
        frameWidth = width;
        frameHeight = height;
        // New sizes reach the filters at once only with an inited active filter; otherwise the
        // next applyFilter passes them on.
        if (activeFilter != null && activeFilter.isInited()) {
            activeFilter.setInputSize(frameWidth, frameHeight);
            baseFilter.setInputSize(frameWidth, frameHeight);
        }
    }

    public void setSurfaceListener(TextureView.SurfaceTextureListener surfaceListener) {
        this.surfaceListener = surfaceListener;
    }

    @Override
    public void onCreated(EffectFilter filter) {
        applyFilterAsync(filter);
    }

    @Override
    public boolean draw(GL10 gl) {
        return renderFrame(gl);
    }

    public int getFilterId() {
        return filterId;
    }

    private void applyFilterAsync(final EffectFilter filter) {

        // glView is preferred; with neither view present the filter is never applied.
        if (glView != null) {
            glView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    applyFilter(filter);
                }
            });
            return;
        }

        if (glThread != null) {
            glThread.queueEvent(new Runnable() {
                @Override
                public void run() {
                    applyFilter(filter);
                }
            });
        }
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public boolean isReady() {
        return surfaceTexture != null;
    }

    public void pause() {
        paused = true;
        // When the GLSurfaceView does not keep its EGL context across pause, filters and
        // SurfaceTexture are released here and rebuilt by onSurfaceCreated.
        if (glView != null && !glView.getPreserveEGLContextOnPause()) {
            release();
        }
    }

    public void resume() {
        // Only clears the flag; drawing restarts on the next frame or render request.
        paused = false;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        renderFrame(gl);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Only requests a render; updateTexImage and drawing happen later on the GL thread in
        // renderFrame.
        if (glView != null) {
            glView.requestRender();
        } else if (glThread != null) {
            glThread.requestRender();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;

        GLES20.glViewport(0, 0, width, height);
        if (activeFilter != null) {
            GLES20.glUseProgram(activeFilter.getProgram());
            activeFilter.setOutputSize(width, height);
        } else {
            if (baseFilter == null) {
                // Creates the base filter here if onSurfaceCreated has not made one.
                baseFilter = EffectFilter.create(1, resolveContext().getAssets());
            }
        }
        baseFilter.setOutputSize(width, height);

        if (surfaceListener != null) {
            surfaceListener.onSurfaceTextureSizeChanged(surfaceTexture, width, height);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // On a recreated surface the old SurfaceTexture and its texture are freed before new ones
        // replace them.
        if (surfaceTexture != null) {
            surfaceTexture.release();
            GLES20.glDeleteTextures(1, new int[]{this.textureId}, 0);
        }
        int textureId = GlUtil.createOesTexture();
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(this);
        this.textureId = textureId;
        if (baseFilter == null) {
            baseFilter = EffectFilter.create(1, resolveContext().getAssets());
        }
        baseFilter.init(180, true, false);

        // Re-requests the effect for the new context; its applyFilter is queued on the GL thread,
        // so it runs after this method has set STATE_INITED.
        if (filterId > 1) {
            setFilterId(filterId);
        }

        if (surfaceListener != null) {
            // The reported size is the view's size, or 0 when neither view is present.
            int width = 0;
            if (glView != null) {
                width = glView.getWidth();
            } else {
                TextureView textureView = (TextureView) glThread;
                if (textureView != null) {
                    width = textureView.getWidth();
                }
            }

            int height = 0;
            if (glView != null) {
                height = glView.getHeight();
            } else {
                TextureView textureView = (TextureView) glThread;
                if (textureView != null) {
                    height = textureView.getHeight();
                }
            }
            surfaceListener.onSurfaceTextureAvailable(surfaceTexture, width, height);
        }
        state = STATE_INITED;
    }
}
