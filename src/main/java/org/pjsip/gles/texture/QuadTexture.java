/*
 * Shared part of the pipeline's textures: a shader program drawing one full-viewport quad from a
 * texture, with a vertex matrix (rotation) and a texture matrix.
 */
package org.pjsip.gles.texture;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.FloatBuffer;

import org.pjsip.gles.GLError;
import org.pjsip.gles.ShaderUtils;

abstract class QuadTexture {

    static final String VERTEX_SHADER =
            "uniform mat4 uMatrix;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTexCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_Position = uMatrix * aPosition;\n"
            + "  vTexCoord = (uTexMatrix * aTexCoord).xy;\n"
            + "}\n";

    static final String FRAGMENT_2D =
            "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D uTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(uTexture, vTexCoord);\n"
            + "}\n";

    protected int program;
    protected int width;
    protected int height;
    protected final float[] matrix = new float[16];
    protected final float[] texMatrix = new float[16];
    private final FloatBuffer vertices = ShaderUtils.createBuffer(ShaderUtils.VERTEX_DATA);
    private final FloatBuffer texCoords;

    QuadTexture(float[] textureData) {
        texCoords = ShaderUtils.createBuffer(textureData);
        Matrix.setIdentityM(matrix, 0);
        Matrix.setIdentityM(texMatrix, 0);
    }

    abstract String fragmentShader();

    abstract int textureTarget();

    public void createEnv() {
        program = ShaderUtils.createProgram(VERTEX_SHADER, fragmentShader());
    }

    public int getProgram() {
        return program;
    }

    public boolean isAvailable() {
        return program > 0 && width > 0 && height > 0;
    }

    protected void draw(int textureId) {
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMatrix"), 1, false, matrix, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget(), textureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
        GLES20.glBindTexture(textureTarget(), 0);
        GLError.checkError("draw quad");
    }
}
