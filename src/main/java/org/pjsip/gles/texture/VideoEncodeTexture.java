/*
 * Draws the camera picture (the FBO texture) onto the encoder's input surface at the encode size.
 */
package org.pjsip.gles.texture;

import android.opengl.GLES20;

import org.pjsip.gles.ShaderUtils;

public class VideoEncodeTexture extends QuadTexture {

    private int displayRotation;

    public VideoEncodeTexture() {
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

    public void updateSurface(int displayRotation, int width, int height) {
        this.displayRotation = displayRotation;
        this.width = width;
        this.height = height;
    }

    public void onDrawFrame(int textureId) {
        draw(textureId);
    }
}
