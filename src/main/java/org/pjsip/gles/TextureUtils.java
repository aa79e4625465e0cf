/*
 * Creates 2D GL textures and returns their ids: one uploads a Bitmap's pixels, the other only
 * allocates a texture and sets its filter and wrap modes. A 0 result means texture generation
 * failed, and each GL step is checked through GLError. A current GL context is required, and each
 * method leaves its new texture bound to GL_TEXTURE_2D.
 */
package org.pjsip.gles;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public final class TextureUtils {
    private static final String TAG = TextureUtils.class.getName();

    /**
     * Returns -1 for a null or recycled bitmap, 0 if no texture id could be made, else the id. It
     * uses nearest filtering when minifying, linear when magnifying, and clamps at the edges.
     */
    public static int createBitmapTexture(final Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return -1;
        }
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        GLError.checkError("glGenTextures");
        if (texture[0] == 0) {
            GLError.glLogW(TAG, "createTexture: gen textures error! " + GLES20.glGetError());
            return 0;
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLError.checkError("glActiveTexture");
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
        GLError.checkError("glBindTexture");

        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLError.checkError("glTexParameteri GL_TEXTURE_MIN_FILTER");
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLError.checkError("glTexParameteri GL_TEXTURE_MAG_FILTER");
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLError.checkError("glTexParameteri GL_TEXTURE_WRAP_S");
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLError.checkError("glTexParameteri GL_TEXTURE_WRAP_T");
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D,0, bitmap,0);
        GLError.checkError("texImage2D");

        GLError.glLogI(TAG, "createBitmapTexture");
        return texture[0];
    }

    /**
     * No pixel storage is allocated; the caller must upload or attach storage before the texture
     * can be sampled.
     */
    public static int create2DTexture(int filterMin, int filterMag, int wrapS, int wrapT) {
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        GLError.checkError("glGenTextures");
        if(texture[0] == 0) {
            GLError.glLogW(TAG, "createTexture: gen textures error! " + GLES20.glGetError());
            return 0;
        }

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
        GLError.checkError("glBindTexture");

        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, filterMin);
        GLError.checkError("glTexParameteri GL_TEXTURE_MIN_FILTER");
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, filterMag);
        GLError.checkError("glTexParameteri GL_TEXTURE_MAG_FILTER");
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrapS);
        GLError.checkError("glTexParameteri GL_TEXTURE_WRAP_S");
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrapT);
        GLError.checkError("glTexParameteri GL_TEXTURE_WRAP_T");

        GLError.glLogI(TAG, "create2DTexture");
        return texture[0];
    }

}
