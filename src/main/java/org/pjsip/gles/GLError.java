/*
 * GL logging: checkError logs the pending GL error of an operation; the glLog methods tag GL
 * pipeline messages.
 */
package org.pjsip.gles;

import android.opengl.GLES20;
import android.util.Log;

public final class GLError {

    private static final String TAG = "GLError";

    private GLError() {
    }

    /** Logs and returns the GL error left by op (0 when none). */
    public static int checkError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError 0x" + Integer.toHexString(error));
        }
        return error;
    }

    public static void glLogV(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void glLogI(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void glLogW(String tag, String msg) {
        Log.w(tag, msg);
    }
}
