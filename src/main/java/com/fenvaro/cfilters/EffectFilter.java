/*
 * Wraps one native filter instance, created from an effect id and an AssetManager, behind a long
 * handle that every instance method passes to NativeFilterBridge. A filter is made either at once
 * through the deprecated create or on a new thread through createAsync, which hands the result to
 * an EffectCreateListener. The native side gets a weak reference to this object, and
 * NativeFilterBridge uses it to deliver events to onNativeEvent.
 */
package com.fenvaro.cfilters;

import android.content.res.AssetManager;

import java.lang.ref.WeakReference;

/**
 * Filter
 * Caches the effect filter pointer
 */
public class EffectFilter {
    /**
     * Native handle returned by effectCreate and passed unchanged to every native call.
     */
    private long handle;
    private int effectId;


    private static class EffectCreateTask implements Runnable {
        final int effectId;
        final AssetManager mgr;

        /**
         * Held weakly so a pending creation does not keep the listener alive.
         */
        WeakReference<EffectCreateListener> weakReflistener;

        public EffectCreateTask(int effectId, AssetManager mgr, EffectCreateListener listener) {
            this.effectId = effectId;
            this.mgr = mgr;
            this.weakReflistener = new WeakReference<>(listener);
        }

        @Override
        public void run() {
            // Runs on the thread started by createAsync, so both the native creation and onCreated
            // happen on that thread.
            EffectFilter effectFilter = new EffectFilter(effectId, mgr);
            EffectCreateListener listener = this.weakReflistener.get();
            // If the listener was collected in the meantime, the filter is destroyed at once so
            // its native handle is not left without an owner.
            if (listener != null) listener.onCreated(effectFilter);
            else effectFilter.destroy();
        }
    }

    /**
     * Create a Filter reference
     *
     * @param effectId filter id
     * @param mgr      Resource
     */
    private EffectFilter(int effectId, AssetManager mgr) {
        // The id is kept on the Java side, so getFilterId needs no native call.
        this.effectId = effectId;
        // Get the native handle of the filter
        this.handle = NativeFilterBridge.effectCreate(new WeakReference<EffectFilter>(this),
                effectId, mgr);
    }

    @Deprecated
    public static EffectFilter create(int effectId, AssetManager mgr) {
        return new EffectFilter(effectId, mgr);
    }

    public static void createAsync(int effectId, AssetManager mgr, EffectCreateListener listener) {
        // Each call starts a new thread; nothing here joins it or limits how many run.
        Thread thread = new Thread(new EffectCreateTask(effectId, mgr, listener));
        thread.start();
    }

    public void destroy() {
        NativeFilterBridge.effectDestroy(this.handle);
    }

    public void initFrameBuffer(int maxViewPortWidth, int maxViewPortHeight) {
        NativeFilterBridge.effectInitFrameBuffer(this.handle, maxViewPortWidth, maxViewPortHeight);
    }

    public void init(int rotation, boolean flipVertical, boolean vertical2Horizontal) {
        NativeFilterBridge.effectInit(this.handle, rotation, flipVertical, vertical2Horizontal);
    }

    public void setTransformMatrix(float[] matrix) {
        NativeFilterBridge.effectSetTransformMatrix(this.handle, matrix);
    }

    public void destroyFrameBuffer() {
        NativeFilterBridge.effectDestroyFrameBuffer(this.handle);
    }

    public int drawToFrameBuffer(int inputTexture, boolean inputFlippedVertical) {
        return NativeFilterBridge.effectDrawToFrameBuffer(this.handle, inputTexture,
                inputFlippedVertical);
    }

    public void setInputSize(int inputWidth, int inputHeight) {
        NativeFilterBridge.effectSetInputSize(this.handle, inputWidth, inputHeight);
    }

    public void onDraw(int textureId, boolean copyBm) {
        NativeFilterBridge.effectOnDraw(this.handle, textureId, copyBm);
    }

    public int getFilterId() {
        return this.effectId;
    }

    public void setOutputSize(int width, int height) {
        NativeFilterBridge.effectSetOutputSize(this.handle, width, height);
    }

    public int getProgram() {
        return NativeFilterBridge.effectGetProgram(this.handle);
    }

    public boolean isInited() {
        return NativeFilterBridge.effectIsInited(this.handle);
    }

    public interface EffectCreateListener {
        void onCreated(EffectFilter filter);
    }

    /**
     * Subclasses may override this; NativeFilterBridge calls it only while this object is still
     * reachable through the weak reference.
     */
    public void onNativeEvent(int what, int arg1, int arg2, Object obj) {
        /* Events posted from native code are ignored by default */
    }
}
