/*
 * The EGL side of the camera pipeline: one ES 2 context (recordable config, so MediaCodec input
 * surfaces work) with a window surface for the screen and one for the encoder; each can be made
 * current and swapped on its own.
 */
package org.pjsip.gles.egl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.util.Log;

public class CameraEglEnv {
    private static final String TAG = "CameraEglEnv";
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLConfig config;
    private EGLSurface rendererSurface = EGL14.EGL_NO_SURFACE;
    private EGLSurface encoderSurface = EGL14.EGL_NO_SURFACE;
    private Object rendererTarget;
    private Object encoderTarget;

    public void createEGL() {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1)) {
            Log.w(TAG, "createEGL: no EGL display");
            display = EGL14.EGL_NO_DISPLAY;
            return;
        }
        int[] attributes = {
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            Log.w(TAG, "createEGL: no EGL config");
            return;
        }
        config = configs[0];
        int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        context = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT, contextAttributes, 0);
    }

    public void destroyEgl() {
        destroyRendererSurface();
        destroyEncoderSurface();
        if (display != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (context != EGL14.EGL_NO_CONTEXT) {
                EGL14.eglDestroyContext(display, context);
            }
            EGL14.eglTerminate(display);
        }
        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
    }

    private EGLSurface createWindow(Object target) {
        if (display == EGL14.EGL_NO_DISPLAY || config == null || target == null) {
            return EGL14.EGL_NO_SURFACE;
        }
        EGLSurface surface = EGL14.eglCreateWindowSurface(display, config, target, new int[]{EGL14.EGL_NONE}, 0);
        return surface == null ? EGL14.EGL_NO_SURFACE : surface;
    }

    public boolean hasRendererSurface() {
        return rendererSurface != EGL14.EGL_NO_SURFACE;
    }

    public boolean isRendererSurfaceSame(Object target) {
        return hasRendererSurface() && target == rendererTarget;
    }

    /** target is a Surface or a SurfaceTexture of the screen. */
    public void createRendererSurface(Object target) {
        destroyRendererSurface();
        rendererSurface = createWindow(target);
        rendererTarget = target;
    }

    public void destroyRendererSurface() {
        if (rendererSurface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroySurface(display, rendererSurface);
        }
        rendererSurface = EGL14.EGL_NO_SURFACE;
        rendererTarget = null;
    }

    public void rendererMakeCurrent() {
        EGL14.eglMakeCurrent(display, rendererSurface, rendererSurface, context);
    }

    public void rendererSwapBuffers() {
        EGL14.eglSwapBuffers(display, rendererSurface);
    }

    public boolean hasEncoderSurface() {
        return encoderSurface != EGL14.EGL_NO_SURFACE;
    }

    public boolean isEncoderSurfaceSame(Object target) {
        return hasEncoderSurface() && target == encoderTarget;
    }

    public void createEncoderSurface(Object target) {
        destroyEncoderSurface();
        encoderSurface = createWindow(target);
        encoderTarget = target;
    }

    public void destroyEncoderSurface() {
        if (encoderSurface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroySurface(display, encoderSurface);
        }
        encoderSurface = EGL14.EGL_NO_SURFACE;
        encoderTarget = null;
    }

    public void encoderMakeCurrent() {
        EGL14.eglMakeCurrent(display, encoderSurface, encoderSurface, context);
    }

    public void encoderSwapBuffers() {
        EGL14.eglSwapBuffers(display, encoderSurface);
    }
}
