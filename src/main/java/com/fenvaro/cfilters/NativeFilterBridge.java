/*
 * Declares the JNI entry points for the native effect filters and the off-screen renderer, and
 * loads the native library that matches the running Android version when the class is first used.
 * The create calls return a long handle that the other methods take as their first argument.
 * Native code calls back into the private static methods to ask for the SDK level and to deliver
 * events to EffectFilter or OffScreenRender, passing back the weak references it got at creation.
 */
package com.fenvaro.cfilters;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Build;

import java.lang.ref.WeakReference;

/**
 * JNI
 */
class NativeFilterBridge {
    static {
        int sdkVersionCode = Build.VERSION.SDK_INT;
        String libname;
        // Android O (API 26) and newer load native-effects-v26; older versions load
        // native-effects.
        if (sdkVersionCode >= Build.VERSION_CODES.O) {
            libname = "native-effects-v26";
        } else {
            // On API 17 and below, opencv_java3 and cpng are loaded before native-effects, so they
            // are already in the process when it loads.
            if (sdkVersionCode <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                System.loadLibrary("opencv_java3");
                System.loadLibrary("cpng");
            }
            libname = "native-effects";
        }
        System.loadLibrary(libname);
    }

    /**
     * The first argument is the weak reference that effectPostEventFromNative later receives back.
     */
    public static native long effectCreate(Object filter_this, int effectId, AssetManager
            assetManager);

    public static native int effectDrawToFrameBuffer(long handle, int inputTexture, boolean
            flipVertical);

    public static native void effectDestroy(long handle);

    public static native void effectInitFrameBuffer(long handle, int width, int height);

    public static native void effectInit(long handle, int rotation, boolean flipVertical,
                                         boolean vertical2Horizontal);

    public static native void effectSetTransformMatrix(long handle, float[] matrix);

    public static native void effectDestroyFrameBuffer(long handle);

    public static native void effectSetInputSize(long handle, int inputWidth, int inputHeight);

    public static native void effectOnDraw(long handle, int texture, boolean copyBm);

    public static native void effectSetOutputSize(long handle, int width, int height);

    public static native int effectGetProgram(long handle);

    public static native boolean effectIsInited(long handle);

    /**
     * Like effectCreate, takes the object that offScreenPostEventFromNative later receives back.
     */
    public static native long offScreenCreate(Object this_off);

    public static native boolean offScreenInit(long handle, int inputWidth, int inputHeight);

    public static native boolean offScreenIsInited(long handle);

    /**
     * Returns the processed JPEG as a byte array, whereas the bitmap variant returns nothing.
     */
    public static native byte[] offScreenProcessJpeg(long handle, byte[] data, int effectId,
                                                     AssetManager assetManager);

    public static native void offScreenProcessBitmap(long handle, Bitmap bitmap, int effectId,
                                                     AssetManager assetManager);

    public static native void offScreenRelease(long handle);

    // Called from native code
    private static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    // Called from native code with the weak reference passed to effectCreate
    private static void effectPostEventFromNative(Object effectFilterObject, int what, int
            arg1, int arg2, Object obj) {
        // The cast relies on native code passing back the object given to effectCreate; if the
        // filter was collected, the event is dropped.
        EffectFilter filter = ((WeakReference<EffectFilter>) effectFilterObject).get();
        if (filter == null) return;
        filter.onNativeEvent(what, arg1, arg2, obj);
    }

    // Called from native code with the weak reference passed to offScreenCreate
    private static void offScreenPostEventFromNative(Object effectFilterObject, int what, int
            arg1, int arg2, Object obj) {
        // Same as above for the off-screen renderer, whose events go to dispatchEvent.
        OffScreenRender render = ((WeakReference<OffScreenRender>) effectFilterObject).get();
        if (render == null) return;
        render.dispatchEvent(what, arg1, arg2, obj);
    }

}
