package com.fenvaro.cfilters;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.opengles.GL10;

/**
 * A view with its own GL thread that OnScreenRender can draw into instead of a GLSurfaceView.
 * Implementations are TextureViews.
 */
public interface GlSurfaceThread {

    /**
     * The renderer driven by the GL thread. draw returns whether a frame was drawn.
     */
    interface DrawCallback extends GLSurfaceView.Renderer {
        boolean draw(GL10 gl);

        void release();
    }

    /** Runs the task on the GL thread. */
    void queueEvent(Runnable task);

    /** Asks the GL thread to draw a frame. */
    void requestRender();
}
