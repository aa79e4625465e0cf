/*
 * Opens an Android camera by id, binds it to a SurfaceTexture, and applies focus, preview size,
 * format and frame rate from a Param before starting preview. startPreview runs the whole open
 * sequence and first releases any camera already held, so it also serves to restart or switch
 * cameras; stopPreview and release undo it. Camera, current id and the previewing flags are
 * changed under cameraLock, and both startPreview methods also synchronize on the instance.
 * switchDevice and updateSurfaceTexture are built from these stop and start calls.
 */
package org.pjsip.camera;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.util.Size;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.pjsip.gles.GLError;

/*
 * 摄像头帮助类
 */
@SuppressWarnings("deprecation")
public final class CameraHelper implements Camera.AutoFocusCallback, Camera.PreviewCallback {
    private static final  String TAG =CameraHelper.class.getName();
    /**
     * Guards camera, currentCameraId and previewing; releaseCameraWithoutLock expects its caller
     * to already hold it.
     */
    private final Object cameraLock = new Object();

    private Camera camera;
    private SurfaceTexture surfaceTexture;
    /**
     * Set to -1 by every release; startPreview() without arguments refuses to run while it is
     * negative.
     */
    private int currentCameraId;
    private Size supportPreviewSize;
    private Param param;
    /**
     * True only when the device fell back to FOCUS_MODE_AUTO, which needs an explicit autoFocus
     * call; the continuous modes focus on their own.
     */
    private boolean autoFocus = false;
    private boolean previewing = false;
    /**
     * True only while startPreview(SurfaceTexture, int) is running; the finally block clears it on
     * every exit path.
     */
    private boolean startPreviewing = false;

    /**
     * Param must already have a preview size, since its width and height are read here; its camera
     * id becomes the initial current id.
     */
    public CameraHelper(Param param) {
        this.param = param;

        supportPreviewSize = new Size(param.getPreviewSize().getWidth(),
                param.getPreviewSize().getHeight());
        currentCameraId = param.cameraId;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        Log.i(TAG, "onAutoFocus:" + success);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Log.e(TAG, "onPreviewFrame: " + data.length);
    }

    public synchronized boolean startPreview() {
        // Reuses the texture remembered from an earlier successful bind; without one, returns
        // false without touching the camera.
        if (this.surfaceTexture != null && currentCameraId >= 0) {
            return startPreview(surfaceTexture, currentCameraId);
        }
        return false;
    }

    public synchronized boolean startPreview(SurfaceTexture surfaceTexture, int cameraId) {
        GLError.glLogI(TAG, "startPreview");
        synchronized (cameraLock) {
            try {
                startPreviewing = true;

                // Any camera already held is stopped and released first, so calling this again
                // reopens from scratch.
                if (this.camera != null) {
                    releaseCameraWithoutLock();
                }

                previewing = false;

                // A null texture still releases the old camera before returning false.
                if (surfaceTexture == null) {
                    return false;
                }

                try {
                    // 打开新摄像头
                    camera = Camera.open(cameraId);
                    // Recorded only after a successful open; on failure the id keeps its old
                    // value, which is -1 if a camera was just released.
                    currentCameraId = cameraId;
                } catch (Exception ex) {
                    GLError.glLogW(TAG, "startPreview: Camera.open() error!\n" + ex.toString());
                    return false;
                }

                try {
                    camera.setPreviewTexture(surfaceTexture);
                    // The texture is remembered only after binding succeeds; startPreview() reuses
                    // it later.
                    this.surfaceTexture = surfaceTexture;
                } catch (Exception ex) {
                    GLError.glLogW(TAG, "startPreview: setPreviewTexture() error!\n" + ex.toString());
                    return false;
                }

                Camera.Parameters parameters = null;

                try {
                    parameters = camera.getParameters();
                } catch (Exception ex) {
                    GLError.glLogW(TAG, "startPreview: getParameters() error!" + ex.toString());
                    return false;
                }

                autoFocus = false;
                // Preference order is continuous video, then continuous picture, then plain auto;
                // if none is supported the focus mode is left as it was.
                if (param.enableAutoFocus) 
                {
                    try {
                        List<String> supportedFocusModes = parameters.getSupportedFocusModes();
                        if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                        }
                        else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                        }
                        else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)
                                ) {
                            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                            autoFocus = true;
                        }
                        camera.setParameters(parameters);
                    }
                    catch (Exception ex) {
                        GLError.glLogW(TAG, "startPreview: setFocusMode() error!" + ex.toString());
                    }
                }

                try {
                	// Re-read from Param on each start, so a changed preview size takes effect the
                	// next time preview starts. This step and the ones after it each have their
                	// own try, so a rejected setting is logged and the method moves on.
                	supportPreviewSize = new Size(param.previewSize.getWidth(), param.previewSize.getHeight());

                	Log.d(TAG, "startPreview 111 VideoManager setPreviewSize:{width=" + supportPreviewSize.getWidth() + ", height=" + supportPreviewSize.getHeight() + "}");
                	GLError.glLogI(TAG, "startPreview VideoManager setPreviewSize:{width=" + supportPreviewSize.getWidth() + ", height=" + supportPreviewSize.getHeight() + "}");
                	parameters.setPreviewSize(supportPreviewSize.getWidth(), supportPreviewSize.getHeight());
                    camera.setParameters(parameters);
                } catch (Exception ex) {
                    GLError.glLogW(TAG, "startPreview: setPreviewSize() error!" + ex.toString());
                }

                try {
                    parameters.setRecordingHint(false); // 不一定成功!
                    camera.setParameters(parameters);
                } catch (Exception ex) {
                    GLError.glLogW(TAG, "startPreview: setRecordingHint() error!" + ex.toString());
                }

                // Prefer YV12, fall back to NV21
                try {
                    List<Integer> supportedPreviewFormats = parameters.getSupportedPreviewFormats();
                    if (supportedPreviewFormats.contains(ImageFormat.YV12)) {
                        parameters.setPreviewFormat(ImageFormat.YV12);
                    }
                    else if (supportedPreviewFormats.contains(ImageFormat.NV21)) {
                        parameters.setPreviewFormat(ImageFormat.NV21);
                    }
                    camera.setParameters(parameters);
                } catch (Exception ex) {
                    GLError.glLogW(TAG, "startPreview: setPreviewFormat() error!" + ex.toString());
                }

                try {
                    // The camera API takes frame rates scaled by 1000, so fps 15 becomes the fixed
                    // range 15000 to 15000.
                    parameters.setPreviewFpsRange(param.fps * 1000, param.fps * 1000);
                    camera.setParameters(parameters);
                } catch (Exception ex) {
                    GLError.glLogW(TAG, "startPreview: setPreviewFpsRange() error!" + ex.toString());
                }

                // One buffer sized for a 12-bit-per-pixel YUV frame such as NV21; 640x480 gives
                // 640*480*3/2 = 460800 bytes.
                camera.addCallbackBuffer(new byte[supportPreviewSize.getWidth() *
                                                  supportPreviewSize.getHeight() * 3/2]);
                // With this callback, frames reach onPreviewFrame only while a buffer added by
                // addCallbackBuffer is available.
                camera.setPreviewCallbackWithBuffer(this);
                try {
                    camera.startPreview();
                    previewing = true;
                } catch (Exception ex) {
                    GLError.glLogW(TAG, "startPreview: startPreview() error!" + ex.toString());
                }
                if (autoFocus && previewing) {
                    camera.autoFocus(this);
                }
                // Reached even if camera.startPreview threw; isPreviewing tells whether preview
                // actually began.
                return true;
            }
            finally {
                startPreviewing = false;
            }
        }
    }

    private Size getSupportPreviewSize(Camera.Parameters parameters, Size prefer_preview) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        Collections.sort(sizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size size1, Camera.Size size2) {
                int s1 = size1.width * size1.height;
                int s2 = size2.width * size2.height;
                return (s1 != s2) ? (s1 - s2) : (size1.width - size2.width);
            }
        });

        int width = 0, height = 0;
        for (Camera.Size sz : sizes) {
            if (sz.width <= prefer_preview.getWidth() && sz.height <= prefer_preview.getHeight()) {
                if (sz.width > width || sz.height > height) {
                    width = sz.width;
                    height = sz.height;
                }
            }
        }

        if (width > 0 && height > 0 &&
            (prefer_preview.getWidth() != width || prefer_preview.getHeight() != height))
        {
            return new Size(width, height);
        }
        else {
            return prefer_preview;
        }
    }

    public void stopPreview() {
        synchronized (cameraLock) {
            releaseCameraWithoutLock();
        }
    }

    /**
     * Stops preview, detaches the frame callback and frees the camera. The id and previewing flag
     * are reset even when no camera was held.
     */
    private void releaseCameraWithoutLock() {
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallbackWithBuffer(null);
            camera.release();
            camera = null;
        }
        currentCameraId = -1;
        previewing = false;
    }

    public void release() {
        stopPreview();
        // Unlike stopPreview, this also forgets the texture, so startPreview() returns false until
        // a start is made with a new texture.
        this.surfaceTexture = null;
    }

    public Param getParam() {
        return param;
    }

    public int getCameraId() {
        return currentCameraId;
    }

    public Size getSupportPreviewSize() {
        return supportPreviewSize;
    }

    public boolean isPreviewing() {
        return previewing;
    }

    public boolean isStartPreviewing() {
        return startPreviewing;
    }

    // 更新SurfaceTexture对象
    public void updateSurfaceTexture(SurfaceTexture surfaceTexture) {
        // A null texture only stops preview and an equal texture does nothing. A different texture
        // stops the camera; only if it was previewing is the new texture stored and preview
        // restarted on the same camera id.
        if (surfaceTexture == null) {
            stopPreview();
        }
        else if (!surfaceTexture.equals(this.surfaceTexture)) {
            boolean previewing = this.previewing;
            int currentId = this.currentCameraId;
            stopPreview();
            if (previewing) {
                this.surfaceTexture = surfaceTexture;
                startPreview(surfaceTexture, currentId);
            }
        }
    }

    // 切换前后摄像头
    public void switchDevice(int targetId) {
        // Both values are captured before stopPreview clears them; currentId is the fallback if
        // the target camera fails.
        boolean previewing = this.previewing;
        int currentId = this.currentCameraId;
        if (previewing) {
            stopPreview();  // 会设置currentCameraId = -1;
        }

        // Does nothing when not previewing, so the target id is not stored. If the target fails to
        // open, it waits 50 ms and reopens the previous id; e.g. switching from 1 to 0 while 0
        // cannot open falls back to 1.
        if (previewing &&
            !startPreview(surfaceTexture, targetId))
        {
            try { Thread.sleep(50); } catch (InterruptedException ex) { ex.printStackTrace(); }
            startPreview(surfaceTexture, currentId);
        }
    }

    // Returns the id of the front-facing camera, or 1 if none is found
    public static int getFrontCameraId() {
        int count = Camera.getNumberOfCameras();
        for (int i=0; i<count; ++i) {
            // With a back camera at index 0 and a front camera at index 1, the loop returns 1.
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return 1;
    }

    // Returns the id of the back-facing camera, or 0 if none is found
    public static int getBackCameraId() {
        int count = Camera.getNumberOfCameras();
        for (int i=0; i<count; ++i) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return 0;
    }

    public static class Param {
        private int cameraId;
        private boolean enableAutoFocus;
        /**
         * Read by the constructor and on every startPreview, so it must be set before a
         * CameraHelper is built.
         */
        private Size previewSize;
        /**
         * Frames per second; multiplied by 1000 when passed to the camera.
         */
        private int fps;

        public int getCameraId() {
            return cameraId;
        }

        public void setCameraId(int cameraId) {
            this.cameraId = cameraId;
        }

        public Size getPreviewSize() {
            return previewSize;
        }

        public void setPreviewSize(Size previewSize) {
            this.previewSize = previewSize;
        }

        public void setPreviewSize(int width, int height) {
            this.previewSize = new Size(width, height);
        }

        public int getFps() {
            return fps;
        }

        public void setFps(int fps) {
            this.fps = fps;
        }

        public boolean isEnableAutoFocus() {
            return enableAutoFocus;
        }

        public void setEnableAutoFocus(boolean enableAutoFocus) {
            this.enableAutoFocus = enableAutoFocus;
        }
    }
}
