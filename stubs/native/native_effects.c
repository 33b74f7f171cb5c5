/*
 * Stand-in for the app's native effects library (libnative-effects / libnative-effects-v26), the
 * OpenGL ES renderer behind com.fenvaro.cfilters.NativeFilterBridge, which can't be had. Built by
 * the pom for the machine running the tests, it keeps the bridge's JNI contract so the Java side
 * runs: filters pass the picture through unchanged, a processed JPEG comes back as given, and no
 * GL drawing is done.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

/* One effect or off-screen renderer. It is never freed, so a handle stays valid after destroy,
 * which the Java side allows. */
typedef struct {
    jint effectId;
    jboolean inited;
} Renderer;

static Renderer *renderer(jlong handle) {
    return (Renderer *) (intptr_t) handle;
}

static jlong newRenderer(jint effectId) {
    Renderer *r = calloc(1, sizeof(Renderer));
    r->effectId = effectId;
    return (jlong) (intptr_t) r;
}

#define BRIDGE(name) Java_com_fenvaro_cfilters_NativeFilterBridge_##name

JNIEXPORT jlong JNICALL BRIDGE(effectCreate)(JNIEnv *env, jclass cls, jobject filter, jint effectId, jobject assets) {
    return newRenderer(effectId);
}

JNIEXPORT jint JNICALL BRIDGE(effectDrawToFrameBuffer)(JNIEnv *env, jclass cls, jlong handle, jint texture, jboolean flip) {
    return texture;
}

JNIEXPORT void JNICALL BRIDGE(effectDestroy)(JNIEnv *env, jclass cls, jlong handle) {
    renderer(handle)->inited = JNI_FALSE;
}

JNIEXPORT void JNICALL BRIDGE(effectInitFrameBuffer)(JNIEnv *env, jclass cls, jlong handle, jint width, jint height) {
}

JNIEXPORT void JNICALL BRIDGE(effectInit)(JNIEnv *env, jclass cls, jlong handle, jint rotation, jboolean flipVertical, jboolean vertical2Horizontal) {
    renderer(handle)->inited = JNI_TRUE;
}

JNIEXPORT void JNICALL BRIDGE(effectSetTransformMatrix)(JNIEnv *env, jclass cls, jlong handle, jfloatArray matrix) {
}

JNIEXPORT void JNICALL BRIDGE(effectDestroyFrameBuffer)(JNIEnv *env, jclass cls, jlong handle) {
}

JNIEXPORT void JNICALL BRIDGE(effectSetInputSize)(JNIEnv *env, jclass cls, jlong handle, jint width, jint height) {
}

JNIEXPORT void JNICALL BRIDGE(effectOnDraw)(JNIEnv *env, jclass cls, jlong handle, jint texture, jboolean copyBm) {
}

JNIEXPORT void JNICALL BRIDGE(effectSetOutputSize)(JNIEnv *env, jclass cls, jlong handle, jint width, jint height) {
}

JNIEXPORT jint JNICALL BRIDGE(effectGetProgram)(JNIEnv *env, jclass cls, jlong handle) {
    return 0;
}

JNIEXPORT jboolean JNICALL BRIDGE(effectIsInited)(JNIEnv *env, jclass cls, jlong handle) {
    return renderer(handle)->inited;
}

JNIEXPORT jlong JNICALL BRIDGE(offScreenCreate)(JNIEnv *env, jclass cls, jobject render) {
    return newRenderer(0);
}

JNIEXPORT jboolean JNICALL BRIDGE(offScreenInit)(JNIEnv *env, jclass cls, jlong handle, jint width, jint height) {
    renderer(handle)->inited = JNI_TRUE;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL BRIDGE(offScreenIsInited)(JNIEnv *env, jclass cls, jlong handle) {
    return renderer(handle)->inited;
}

JNIEXPORT jbyteArray JNICALL BRIDGE(offScreenProcessJpeg)(JNIEnv *env, jclass cls, jlong handle, jbyteArray jpeg, jint effectId, jobject assets) {
    return jpeg;
}

JNIEXPORT void JNICALL BRIDGE(offScreenProcessBitmap)(JNIEnv *env, jclass cls, jlong handle, jobject bitmap, jint effectId, jobject assets) {
}

JNIEXPORT void JNICALL BRIDGE(offScreenRelease)(JNIEnv *env, jclass cls, jlong handle) {
    renderer(handle)->inited = JNI_FALSE;
}
