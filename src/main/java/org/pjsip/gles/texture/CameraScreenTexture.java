/*
 * Draws the camera picture (the FBO texture) onto the screen surface.
 */
package org.pjsip.gles.texture;

import android.opengl.GLES20;

import org.pjsip.gles.ShaderUtils;

public class CameraScreenTexture extends QuadTexture {

    public CameraScreenTexture() {
        super(ShaderUtils.FBO_TEXTURE_DATA);
    }

    @Override
    String fragmentShader() {
        return FRAGMENT_2D;
    }

    @Override
    int textureTarget() {
        return GLES20.GL_TEXTURE_2D;
    }

    public void updateSurface(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void onDrawFrame(int textureId) {
        draw(textureId);
    }
}
