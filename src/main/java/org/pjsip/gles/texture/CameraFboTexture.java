/*
 * The camera's external (OES) texture and its SurfaceTexture, drawn rotated into a framebuffer
 * texture that the screen and the encoder then sample. createEnv builds them and reports the
 * SurfaceTexture, which the camera previews into.
 */
package org.pjsip.gles.texture;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Size;
import android.view.Surface;

import org.pjsip.gles.GLError;
import org.pjsip.gles.ShaderUtils;
import org.pjsip.gles.TextureUtils;

public class CameraFboTexture extends QuadTexture {

    public interface OnSurfaceRenderListener {
        void onOesSurfaceCreated(SurfaceTexture surfaceTexture);
    }

    private static final String FRAGMENT_OES =
            "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform samplerExternalOES uTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(uTexture, vTexCoord);\n"
            + "}\n";

    private OnSurfaceRenderListener onSurfaceRenderListener;
    private SurfaceTexture.OnFrameAvailableListener onFrameAvailableListener;
    private SurfaceTexture surfaceTexture;
    private int oesTextureId;
    private int fboTextureId;
    private int frameBufferId;

    public CameraFboTexture(int displayRotation, Size previewSize) {
        super(ShaderUtils.TEXTURE_DATA);
        updateSurface(displayRotation, previewSize.getWidth(), previewSize.getHeight());
    }

    public void setOnSurfaceRenderListener(OnSurfaceRenderListener listener) {
        this.onSurfaceRenderListener = listener;
    }

    public void setOnFrameAvailableListener(SurfaceTexture.OnFrameAvailableListener listener) {
        this.onFrameAvailableListener = listener;
    }

    @Override
    String fragmentShader() {
        return FRAGMENT_OES;
    }

    @Override
    int textureTarget() {
        return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }

    /** Portrait rotations (0 and 180) turn the landscape camera picture upright, so width and height swap. */
    public void updateSurface(int displayRotation, int previewWidth, int previewHeight) {
        boolean portrait = displayRotation == Surface.ROTATION_0 || displayRotation == Surface.ROTATION_180;
        int w = portrait ? Math.min(previewWidth, previewHeight) : Math.max(previewWidth, previewHeight);
        int h = portrait ? Math.max(previewWidth, previewHeight) : Math.min(previewWidth, previewHeight);
        boolean changed = w != width || h != height;
        width = w;
        height = h;
        if (changed && fboTextureId != 0) {
            allocateFboStorage();
        }
    }

    @Override
    public void createEnv() {
        super.createEnv();
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        oesTextureId = ids[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTextureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glGenFramebuffers(1, ids, 0);
        frameBufferId = ids[0];
        fboTextureId = TextureUtils.create2DTexture(GLES20.GL_LINEAR, GLES20.GL_LINEAR,
                GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE);
        allocateFboStorage();
        surfaceTexture = new SurfaceTexture(oesTextureId);
        surfaceTexture.setOnFrameAvailableListener(onFrameAvailableListener);
        if (onSurfaceRenderListener != null) {
            onSurfaceRenderListener.onOesSurfaceCreated(surfaceTexture);
        }
    }

    private void allocateFboStorage() {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, fboTextureId);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, fboTextureId, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLError.checkError("allocate fbo");
    }

    public int getFboTextureId() {
        return fboTextureId;
    }

    public void resetMatrix() {
        Matrix.setIdentityM(matrix, 0);
    }

    /** Adds a rotation of angle degrees about (x, y, z) to the picture. */
    public void setAngle(float angle, float x, float y, float z) {
        Matrix.rotateM(matrix, 0, angle, x, y, z);
    }

    public void onDrawFrame() {
        if (surfaceTexture != null) {
            surfaceTexture.getTransformMatrix(texMatrix);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        draw(oesTextureId);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }
}
