/*
 * Runs a camera preview pipeline on its own handler thread: camera frames land in an external
 * texture owned by CameraFboTexture, are drawn into an offscreen framebuffer, and that framebuffer
 * texture is then drawn both to an on-screen surface and to a video encoder's input surface.
 * Public screen-surface calls only post messages, so all EGL surface and GL object setup runs on
 * this thread's looper. The GL objects are built by whichever surface arrives first, the screen or
 * the encoder, guarded by a zero framebuffer texture id. start() must run before any other public
 * call, because it creates the handler they post to.
 */
package org.pjsip.gles;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import org.pjsip.camera.CameraHelper;
import org.pjsip.encode.FboEncodeManager;
import org.pjsip.gles.egl.CameraEglEnv;
import org.pjsip.gles.event.SurfaceEvent;
import org.pjsip.gles.event.SurfaceTextureEvent;
import org.pjsip.gles.texture.CameraFboTexture;
import org.pjsip.gles.texture.CameraScreenTexture;
import org.pjsip.gles.texture.VideoEncodeTexture;

public class CameraEGLRenderer extends HandlerThread implements CameraFboTexture.OnSurfaceRenderListener,
        SurfaceTexture.OnFrameAvailableListener, FboEncodeManager.OnCodecStartListener {
    private static final String TAG = CameraEGLRenderer.class.getName();
    /**
     * Message codes dispatched by handleEventMessage; each maps to one setup or teardown step.
     */
    private static final int MSG_WHAT_INIT = 0x01;
    private static final int MSG_WHAT_DESTROY = 0x02;
    private static final int MSG_WHAT_SCREEN_SURFACE_CREATED = 0x03;
    private static final int MSG_WHAT_SCREEN_SURFACE_CHANGED = 0x04;
    private static final int MSG_WHAT_SCREEN_SURFACE_DESTROYED = 0x05;

    private Handler eventHandler;
    private CameraEglEnv cameraEglEnv;
    private CameraFboTexture fboTexture;
    private CameraScreenTexture screenTexture;
    private VideoEncodeTexture encodeTexture;
    private FboEncodeManager encodeManager;
    private CameraHelper cameraHelper;

    private SurfaceTexture cameraSurface;
    private int displayRotation;
    private Surface encoderSurface;

    /**
     * Counts every camera frame; with fpsMod it picks which frames also go to the encoder.
     */
    private int fpsItem = 0;
    /**
     * Encode every fpsMod-th frame: with 3, frames 0, 3, 6 are encoded. It must stay positive, or
     * the modulo in onFrameAvailable throws.
     */
    private int fpsMod = 1;

    /**
     * Extra rotation in degrees, added to the preview matrix for some sensor orientations;
     * previewAngle reads it during init, so set it before start() for it to apply then.
     */
    private int rotateConfig;

    public void setRotateConfig(int rotateConfig) {
        this.rotateConfig = rotateConfig;
    }

    public int getRotateConfig() {
        return rotateConfig;
    }

    /**
     * Registers itself as the listener for the camera texture's creation and new frames and for
     * codec start. Nothing touches GL here, because no EGL context exists until MSG_WHAT_INIT runs
     * on the thread.
     */
    public CameraEGLRenderer(int displayRotation, CameraHelper cameraHelper, FboEncodeManager encodeManager) {
        super("CameraEGLRenderer");
        this.displayRotation = displayRotation;
        cameraEglEnv = new CameraEglEnv();
        fboTexture = new CameraFboTexture(this.displayRotation, new Size(cameraHelper.getSupportPreviewSize().getWidth(), cameraHelper.getSupportPreviewSize().getHeight()));
        fboTexture.setOnSurfaceRenderListener(this);
        fboTexture.setOnFrameAvailableListener(this);
        screenTexture = new CameraScreenTexture();
        encodeTexture = new VideoEncodeTexture();
        this.cameraHelper = cameraHelper;
        this.encodeManager = encodeManager;
        encodeManager.setOnCodecStartListener(this);
    }

    @Override
    public synchronized void start() {
        super.start();
        eventHandler = new Handler(getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                handleEventMessage(message);
                return true;
            }
        });
        eventHandler.sendEmptyMessage(MSG_WHAT_INIT);
    }

    /**
     * Queues EGL teardown behind any pending messages and waits at most 50 ms for the thread,
     * without quitting the looper itself.
     */
    public void release(){
        eventHandler.sendEmptyMessage(MSG_WHAT_DESTROY);
        try {
            join(50);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void screenSurfaceCreated(SurfaceTexture surfaceTexture, int width, int height) {
        Message message = eventHandler.obtainMessage(MSG_WHAT_SCREEN_SURFACE_CREATED,
                new SurfaceTextureEvent(surfaceTexture, width, height));
        eventHandler.sendMessage(message);
    }

    /**
     * Surface variant carries no size, so the viewport is left unchanged until a changed event
     * arrives.
     */
    public void screenSurfaceCreated(Surface surface) {
        Message message = eventHandler.obtainMessage(MSG_WHAT_SCREEN_SURFACE_CREATED,
                new SurfaceEvent(surface,0,0));
        eventHandler.sendMessage(message);
    }

    public void screenSurfaceChanged(SurfaceTexture surfaceTexture, int width, int height) {
        Message message = eventHandler.obtainMessage(MSG_WHAT_SCREEN_SURFACE_CHANGED,
                new SurfaceTextureEvent(surfaceTexture, width, height));
        eventHandler.sendMessage(message);
    }

    public void screenSurfaceChanged(Surface surface, int width, int height) {
        Message message = eventHandler.obtainMessage(MSG_WHAT_SCREEN_SURFACE_CHANGED,
                new SurfaceEvent(surface, width, height));
        eventHandler.sendMessage(message);
    }
    public void screenSurfaceDestroyed() {
        eventHandler.sendEmptyMessage(MSG_WHAT_SCREEN_SURFACE_DESTROYED);
    }


    @Override
    public void onOesSurfaceCreated(SurfaceTexture surfaceTexture) {
        GLError.glLogI(TAG, "onOesSurfaceCreated");
        this.cameraSurface = surfaceTexture;
        if (cameraHelper != null) {
            cameraHelper.startPreview(this.cameraSurface, cameraHelper.getParam().getCameraId());

            if (encodeManager.isCodecCreated()) {
                boolean isUpdate = encodeManager.updateEncodeSize(displayRotation, cameraHelper.getSupportPreviewSize());
                if (isUpdate) {
                    encodeManager.startEncode();
                }
            }

            encodeTexture.updateSurface(displayRotation, encodeManager.getEncodeSize().getWidth(), encodeManager.getEncodeSize().getHeight());
            fboTexture.updateSurface(displayRotation, cameraHelper.getSupportPreviewSize().getWidth(), cameraHelper.getSupportPreviewSize().getHeight());
        }
    }

    public void setFpsMod(int fpsMod) {
        this.fpsMod = fpsMod;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        try {
            if (cameraEglEnv.hasRendererSurface() && screenTexture.isAvailable()) {
                GLError.glLogV(TAG, "hasRendererSurface");
                cameraEglEnv.rendererMakeCurrent();
                fboTexture.onDrawFrame();
                screenTexture.onDrawFrame(fboTexture.getFboTextureId());
                cameraEglEnv.rendererSwapBuffers();
            }

            if (fpsItem++ % fpsMod == 0) {
                eventHandler.post(new CatchRunnable("EncodeDraw") {
                    @Override
                    public void executeTask() {
                        if (cameraEglEnv.hasEncoderSurface() && encodeTexture.isAvailable()) {
                            GLError.glLogV(TAG, "hasEncoderSurface");
                            cameraEglEnv.encoderMakeCurrent();
                            if (!cameraEglEnv.hasRendererSurface()) {
                                fboTexture.onDrawFrame();
                            }
                            encodeTexture.onDrawFrame(fboTexture.getFboTextureId());
                            cameraEglEnv.encoderSwapBuffers();
                        }
                    }
                });
            }
            if (cameraSurface != null) {
                cameraSurface.updateTexImage();
            }
        } catch (Exception e) {
            Log.e(TAG, "onFrameAvailable" + Log.getStackTraceString(e));
        }
    }

    @Override
    public void onCodecStart() {
        GLError.glLogI(TAG, "onCodecStart");
        encoderSurface = encodeManager.getVideoEncodeSurface();

        if (!cameraEglEnv.isEncoderSurfaceSame(encoderSurface)) {
            cameraEglEnv.createEncoderSurface(encoderSurface);
        }

        if (fboTexture.getFboTextureId() == 0) {
            GLError.glLogI(TAG, "onCodecStart -- fboTexture.createEnv()");
            cameraEglEnv.encoderMakeCurrent();
            fboTexture.createEnv();
            screenTexture.createEnv();
        }

        if (encodeTexture.getProgram() <= 0) {
            encodeTexture.createEnv();
        }
    }

    private void handleEventMessage(Message message) {
        switch (message.what) {
            case MSG_WHAT_INIT:
                prepareEnvironment();
                break;
            case MSG_WHAT_DESTROY:
                destroyEnvironment();
                break;
            case MSG_WHAT_SCREEN_SURFACE_CREATED:
                handleScreenSurfaceCreated(message);
                break;
            case MSG_WHAT_SCREEN_SURFACE_CHANGED:
                handleScreenSurfaceChanged(message);
                break;
            case MSG_WHAT_SCREEN_SURFACE_DESTROYED:
                handleScreenSurfaceDestroyed();
                break;
        }
    }

    /**
     * Creates the EGL context, sets the preview rotation, then creates the codec if needed and
     * starts it only if creation succeeded.
     */
    private void prepareEnvironment() {
        cameraEglEnv.createEGL();
        previewAngle(displayRotation, cameraHelper.getCameraId());
        if (encodeManager != null) {
            if (!encodeManager.isCodecCreated()) {
                encodeManager.createMediaCodec();
            }
            if (encodeManager.isCodecCreated()) {
                encodeManager.startEncode();
            }
        }
    }

    private void destroyEnvironment() {
        cameraEglEnv.destroyEgl();
    }

    /**
     * Both branches bind a renderer EGL surface only when the incoming surface differs from the
     * current one. Only the SurfaceTexture branch carries a size and destroys the old surface
     * first.
     */
    private void handleScreenSurfaceCreated(Message message) {
        GLError.glLogI(TAG, "handleScreenSurfaceCreated");
        if (message.obj instanceof SurfaceEvent) {
            SurfaceEvent event = (SurfaceEvent)message.obj;
            if (!cameraEglEnv.isRendererSurfaceSame(event.getSurface())) {
                cameraEglEnv.createRendererSurface(event.getSurface());
            }
            createEnvOnSurfaceCreated();
        } else if (message.obj instanceof SurfaceTextureEvent) {
            SurfaceTextureEvent event = (SurfaceTextureEvent) message.obj;
            updateOnSurfaceChanged(event.getWidth(), event.getHeight());
            if (!cameraEglEnv.isRendererSurfaceSame(event.getSurfaceTexture())) {
                cameraEglEnv.destroyRendererSurface();
                cameraEglEnv.createRendererSurface(event.getSurfaceTexture());
            }
            createEnvOnSurfaceCreated();
        }
    }

    /**
     * A null surface or texture in a changed event tears down the renderer surface instead of
     * resizing, so the screen draw in onFrameAvailable stops until a new surface is bound.
     */
    private void handleScreenSurfaceChanged(Message message) {
        GLError.glLogI(TAG, "handleScreenSurfaceChanged");
        if (message.obj instanceof SurfaceEvent) {
            SurfaceEvent event = (SurfaceEvent) message.obj;
            Log.i("CameraEGLRenderer", "surface:" + (event.getSurface() != null ? event.getSurface().hashCode() : "null") +
                    ", width=" + event.getWidth() +
                    ", height=" + event.getHeight());
            if (event.getSurface() == null) {
                cameraEglEnv.destroyRendererSurface();
            } else {
                updateOnSurfaceChanged(event.getWidth(), event.getHeight());
                if (!cameraEglEnv.isRendererSurfaceSame(event.getSurface())) {
                    cameraEglEnv.createRendererSurface(event.getSurface());
                }
                createEnvOnSurfaceCreated();
            }

        } else if (message.obj instanceof SurfaceTextureEvent) {
            SurfaceTextureEvent event = (SurfaceTextureEvent) message.obj;
            Log.i("CameraEGLRenderer", "SurfaceTexture:" + (event.getSurfaceTexture() != null ? event.getSurfaceTexture().hashCode() : "null") +
                    ", width=" + event.getWidth() +
                    ", height=" + event.getHeight());
            if (event.getSurfaceTexture() == null) {
                cameraEglEnv.destroyRendererSurface();
            } else {
                updateOnSurfaceChanged(event.getWidth(), event.getHeight());
                if (!cameraEglEnv.isRendererSurfaceSame(event.getSurfaceTexture())) {
                    cameraEglEnv.destroyRendererSurface();
                    cameraEglEnv.createRendererSurface(event.getSurfaceTexture());
                }
                createEnvOnSurfaceCreated();
            }
        }
    }

    private void handleScreenSurfaceDestroyed() {
        GLError.glLogI(TAG, "handleScreenSurfaceDestroyed");
        cameraEglEnv.destroyRendererSurface();
    }

    /**
     * A framebuffer texture id of 0 means the shared GL objects were never built; the check stops
     * them being created twice when onCodecStart got there first.
     */
    private void createEnvOnSurfaceCreated() {
        GLError.glLogI(TAG, "createEnvOnSurfaceCreated");
        if (fboTexture.getFboTextureId() == 0) {
            cameraEglEnv.rendererMakeCurrent();
            fboTexture.createEnv();
            screenTexture.createEnv();
         }
    }

    public void updateOnSurfaceChanged(int width, int height) {
        GLError.glLogI(TAG, "updateOnSurfaceChanged: width=" + width + ", height=" + height);
        screenTexture.updateSurface(width, height);
    }

    /**
     * Rebuilds the framebuffer's transform from identity: each setAngle call adds a rotation in
     * degrees about the given axis, chosen by display rotation and sensor orientation. For
     * example, ROTATION_0 with orientation 270 and rotateConfig 0 gives a single -90 degree turn
     * about z.
     */
    public void previewAngle(int screenAngle, int cameraId) {
        Log.i(TAG, "previewAngle landxxx displayRotation=" + screenAngle + ",rotateConfig=" + rotateConfig);
        fboTexture.resetMatrix();
        try {
            Camera.CameraInfo camInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, camInfo);
            Log.i(TAG, "previewAngle landxxx screenAngle:" + screenAngle
                    + ", facing:" + camInfo.facing
                    + ", orientation:" + camInfo.orientation
                    + ", canDisableShutterSound:" + camInfo.canDisableShutterSound);
            switch (screenAngle) {
                case Surface.ROTATION_0:
                    if (camInfo.orientation == 90) {
                        fboTexture.setAngle(90, 0, 0, 1);
                        fboTexture.setAngle(180, 1, 0, 0);
                    } else if (camInfo.orientation == 270) {
                        fboTexture.setAngle(rotateConfig - 90, 0, 0, 1);
                    } else if (camInfo.orientation == 0) {
                        fboTexture.setAngle(rotateConfig, 0, 0, 1);
                    }
                    break;
                case Surface.ROTATION_90:
                    if (camInfo.orientation == 90) {
                        fboTexture.setAngle(180, 0, 0, 1);
                        fboTexture.setAngle(180, 0, 1, 0);
                    } else if (camInfo.orientation == 270) {
                        fboTexture.setAngle(-180 + rotateConfig, 0, 0, 1);
                    } else if (camInfo.orientation == 0) {
                        fboTexture.setAngle(rotateConfig, 0, 0, 1);
                        fboTexture.setAngle(180, 0, 1, 0);
                    }
                    break;
                case Surface.ROTATION_180:
                    // Facing 0 is Camera.CameraInfo.CAMERA_FACING_BACK, so the back camera takes
                    // this branch.
                    if (camInfo.facing == 0) {
                        fboTexture.setAngle(90,0,0,1);
                        fboTexture.setAngle(180, 0, 1, 0);
                    } else {
                        fboTexture.setAngle(-90, 0, 0, 1);
                    }
                    break;
                case Surface.ROTATION_270:
                    if (camInfo.facing == 0) {
                        fboTexture.setAngle(180, 0, 1, 0);
                    } else {
                        fboTexture.setAngle(0, 0, 0, 1);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            fboTexture.setAngle(180, 0, 1, 0);
            fboTexture.setAngle(180, 0, 0, 1);
        }
    }

}
