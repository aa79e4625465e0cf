/*
 * Runs both directions of video for the current call. Camera frames go through CameraEGLRenderer
 * into FboEncodeManager, then into an RtpPacketizer, and finished RTP packets are sent over a UDP
 * or TCP socket. Received RTP packets are checked, may cause the decoder to be swapped, and are
 * then handed to the decoder drawing on the remote TextureView. The expected order is init, which
 * builds the camera pipeline, binds views and creates the decoder, then startSocket, which opens
 * the socket on a worker thread. destroy or destroyPart tears things down. cameraLock is taken
 * around the camera, encoder and renderer objects, which are created and released together.
 */
package cn.jaldevel.sc_sip;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;

import cn.jaldevel.sc_sip.sipsdp.SessionMediaInfo;
import cn.jaldevel.utils.TaskThreadPoolFactory;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.pjsip.camera.CameraHelper;
import org.pjsip.decode.IVideoDecoder;
import org.pjsip.decode.VideoDecodeFactory;
import org.pjsip.decode.VideoDecoderCallback;
import org.pjsip.decode.h264.H264HardDecoder;
import org.pjsip.decode.h264.H264SoftDecoder;
import org.pjsip.decode.h265.H265HardDecoder;
import org.pjsip.decode.h265.H265SoftDecoder;
import org.pjsip.encode.FboEncodeManager;
import org.pjsip.gles.CameraEGLRenderer;
import org.pjsip.socket.ISCSocket;
import org.pjsip.socket.ISocketCallback;
import org.pjsip.socket.Packetizer;
import org.pjsip.socket.RtpPacket;
import org.pjsip.socket.RtpPacketizer;
import org.pjsip.socket.TcpSocket;
import org.pjsip.socket.UdpSocket;

import velvirio.cn.sc_base.log.SCLog;

/**
 * Serves as the decoder's callback, the socket's receive callback and the packetizer's listener,
 * so both the incoming and outgoing media paths pass through this one object.
 */
public class VideoManager implements VideoDecoderCallback, ISocketCallback, RtpPacketizer.OnRtpPacketListener {

    private final String TAG = VideoManager.class.getCanonicalName();

    private SipContext sipContext;
    private IVideoDecoder decodeManager = null;
    private CameraHelper cameraHelper;
    private FboEncodeManager encodeManager;
    private CameraEGLRenderer eglRenderer;
    /**
     * Held by init, toggleCamera, changeTextureView and destroyCamera, so the camera, encoder,
     * packetizer and renderer are never seen half-built or half-released.
     */
    private final Object cameraLock = new Object();

    /**
     * Stays at ROTATION_90 until initPjCameraParam reads the real display rotation. It drives
     * preview orientation and every preview-size swap.
     */
    private int displayRotation = Surface.ROTATION_90;
    private TextureView remoteTextureView;
    private TextureView localTextureView;

    private int rtpSSRC = 0;
    /**
     * Starts at 0. initDecoder sets it from the decoder family, and checkAndUpdateDecoder compares
     * each incoming packet against it.
     */
    private int rtpPayloadType;

    /**
     * When false, no TextureView transform is ever applied, and updatePicParam stops recording the
     * decoded size.
     */
    private boolean scaleVideo = true;
    /**
     * Last known decoded picture size, reused when a remote view is bound again. It keeps
     * 1920x1080 until updatePicParam reports a real size.
     */
    private int decodeVideoWidth = 1920;
    private int decodeVideoHeight = 1080;

    public static boolean DingDingVideo = false;
    public static boolean DECODE_IOS_VIDEO = false;
    public static final boolean IS_AR_EYE = false;
    private boolean scaleVideoInside = true;

    /**
     * Starts true, so startSocket does nothing until one of the init methods has run.
     */
    private boolean isDestroy = true;
    private ISCSocket scSocket;

    /**
     * Set by startSocket before the socket worker starts. init uses it to decide between a
     * first setup and rebinding views.
     */
    private volatile boolean isStartSocket = false;
    private final Object socketLock = new Object();
    private final Object decoderLock = new Object();
    private final Handler mainHandler;
    private boolean autoMatch;

    /**
     * Set by sendPreStream when no socket existed yet. startSocket sends the pre-stream once the
     * socket has been created.
     */
    private boolean needSendPreStream = false;
    private Packetizer packetizer;
    /**
     * Gates only the final send in onRtpPacketComplete. Encoding and packetizing go on while it is
     * false.
     */
    private boolean sendPreviewStream = true;

    public VideoManager(SipContext mSipContext) {
        this.sipContext = mSipContext;
        // Used to post the delayed decoder creation onto the main thread.
        mainHandler = new Handler(Looper.getMainLooper());

    }

    public void prepare() {
    }

    /**
     * With no socket running yet, this builds the camera pipeline and binds both views, which may
     * create the decoder, and then marks the manager live. Once the socket is running, it keeps
     * the existing decoder and socket and only moves the views.
     */
    public void init(TextureView surfaceView, TextureView surfaceView_cameraPre) {
        Log.i(TAG, "init");
        if (!isStartSocket) {
            Log.d(TAG, "init landxxx 111");
            // Must come before initSurfaceView, because preview binding there is skipped while
            // eglRenderer is null.
            initPjCameraParam(surfaceView_cameraPre);
            initSurfaceView(surfaceView, surfaceView_cameraPre);
            isDestroy = false;
        } else {
            Log.e(TAG, "init landxxx 222");
            initPjCameraParam(surfaceView_cameraPre);
            changeTextureView(surfaceView_cameraPre, surfaceView, true);
        }
    }

    /**
     * Binds only the remote view and never creates the camera pipeline, so no local preview or
     * outgoing stream exists. It does nothing while a socket is running.
     */
    public void init(TextureView surfaceView) {
        if (!isStartSocket) {
            initSurfaceView(surfaceView, null);
            isDestroy = false;
        }
    }

    /**
     * 从10052开始轮询寻找可使用的端口
     */
    public int getLocalUdpPort(){
        // Tries even ports only, in steps of 2. For example, if 10052 is taken and 10054 binds, it
        // returns 10054. If the search reaches 65535 without success, it returns 10052 anyway,
        // which the caller cannot tell apart from success.
        int local = 10052;
        while (!UdpSocket.bindLocalPort(local)){
            local+=2;
            if(local >= 65535){
                return 10052;
            }
        }
        return local;
    }
    /**
     * Works only between an init and a destroy, and only when no socket has been started. The
     * socket is created off the calling thread.
     */
    public void startSocket() {
        Log.e(TAG, "startSocket : " + (!isStartSocket && !isDestroy));
        if (!isDestroy && !isStartSocket) {
            // Set even when initSocket returns early for lack of a session or media info,
            // so later calls do not retry until destroy or destroyPart clears it.
            isStartSocket = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The worker thread is registered through sipContext before it does any socket
                    // work.
                    sipContext.libRegisterThread(Thread.currentThread().getName());
                    synchronized (socketLock) {
                        // No socket is built once destroy or destroyPart has run.
                        if (!isStartSocket) {
                            return;
                        }
                        initSocket();
                    }

                    // Sends a pre-stream that sendPreStream had deferred because the socket did
                    // not exist yet.
                    if (needSendPreStream) {
                        sendPreStream();
                    }

                    // Asks for a key frame up to three times, 1.4 s apart, so the far end soon
                    // gets a decodable frame. If the codec is not created yet, a pass neither asks
                    // nor sleeps. encodeManager is checked on each pass because destroyCamera on
                    // another thread may null it, which ends the loop.
                    if (encodeManager != null) {
                        for (int i = 0; i < 3; i++) {
                            boolean keyFrameAsked;
                            synchronized (cameraLock) {
                                if (encodeManager == null) {
                                    break;
                                }
                                keyFrameAsked = encodeManager.isCodecCreated();
                                if (keyFrameAsked) {
                                    encodeManager.updateIKeyFrame();
                                }
                            }
                            if (keyFrameAsked) {
                                try {
                                    Thread.sleep(1400);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }).start();
        }
    }



    public void stopRender() {
        if (decodeManager != null) {
            decodeManager.stopRender();
        }
    }

    /**
     * The socket goes first, then the camera pipeline, then the views and the decoder.
     * destroyDecoder records the time used by initSurfaceView's delayed recreation. isDestroy
     * blocks startSocket until the next init.
     */
    public void destroy() {
        Log.e(TAG, "destroy");
        destroySocket();
        destroyCamera();
        removeRemoteTextureView();
        destroyDecoder();
        isDestroy = true;
        isStartSocket = false;
    }

    /**
     * Keeps the camera pipeline and leaves isDestroy false, so a later init rebinds views and a
     * later startSocket reopens the socket without rebuilding the camera.
     */
    public void destroyPart(){
        destroySocket();
        destroyDecoder();
        isStartSocket = false;
    }

    /**
     * Moves the existing decoder and camera preview to new views and never creates a decoder. A
     * null preview view just unbinds the preview, and the send flag is taken only when the preview
     * is actually rebound.
     */
    public void changeTextureView(TextureView surfaceView_cameraPre, TextureView surfaceView, boolean sendPreviewStream) {
        Log.e(TAG, "landxxx changeTextureView camera: " + (surfaceView_cameraPre != null) + " decode: " + (surfaceView != null) + " send: " + sendPreviewStream);
        synchronized (cameraLock) {
            // Unbinding also tells the renderer its screen surface is gone, so it is done under
            // the camera lock.
            removeLocalTextureView();
        }
        removeRemoteTextureView();
        if (decodeManager != null) {
            remoteTextureView = surfaceView;
            decodeManager.setTextureView(remoteTextureView);
            if (scaleVideo) {
                // Reapplies the last decoded size so the new view letterboxes at once, before the
                // decoder reports again.
                updateTextureByVideoSize(remoteTextureView, decodeVideoWidth, decodeVideoHeight);
            }
        }
        synchronized (cameraLock) {
            // Only rebind the preview view when the camera is not already previewing on it
            if (eglRenderer != null && !isCameraStarting(surfaceView_cameraPre)) {
                updateLocationTextureView(surfaceView_cameraPre);
                // If the camera is already previewing on this same view, the block is skipped and
                // the previous send flag stays in force.
                this.sendPreviewStream = sendPreviewStream;
                if (scaleVideo) {
                    // The camera preview size is oriented to the display first. For example,
                    // 640x480 at ROTATION_0 becomes 480x640.
                    updateTextureByVideoSize(surfaceView_cameraPre,
                            getCorrectPreviewSize(displayRotation, cameraHelper.getSupportPreviewSize()));
                }
            }
        }
    }

    /**
     * Callers hold cameraLock and have checked that eglRenderer is non-null. An already available
     * view will not fire onSurfaceTextureAvailable for its existing surface, so the renderer is
     * given that surface directly.
     */
    private void updateLocationTextureView(TextureView surfaceView_cameraPre) {
        Log.i(TAG, "updateLocationTextureView: " + (surfaceView_cameraPre == null ? "null" : surfaceView_cameraPre.hashCode()));
        removeLocalTextureView();
        localTextureView = surfaceView_cameraPre;
        if (localTextureView != null) {
            localTextureView.setSurfaceTextureListener(new EncodeSurfaceTextureListener());
            if (localTextureView.isAvailable()) {
                eglRenderer.screenSurfaceChanged(localTextureView.getSurfaceTexture(), localTextureView.getMeasuredWidth(), localTextureView.getMeasuredHeight());
            }
        }
    }

    /**
     * Detaches the old view's listener so its callbacks stop driving the renderer. The renderer is
     * told the surface is gone even when no view was bound.
     */
    private void removeLocalTextureView() {
        if (localTextureView != null) {
            Log.i(TAG, "removeLocalTextureView: " + localTextureView.hashCode());
            localTextureView.setSurfaceTextureListener(null);
        }
        localTextureView = null;
        if (eglRenderer != null) {
            eglRenderer.screenSurfaceDestroyed();
        }
    }

    /**
     * Runs on the shared executor under cameraLock, so it cannot race camera setup or teardown.
     * With exactly two cameras it flips between back and front. Otherwise it steps through ids:
     * with three cameras, id 2 goes to (2+1)%3 = 0, and with one camera it reopens id 0. The
     * renderer gets the new id so the preview angle matches the new camera.
     */
    public void toggleCamera() {
        TaskThreadPoolFactory.COMMON_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (cameraLock) {
                    if (cameraHelper != null) {
                        int cameraSize = Camera.getNumberOfCameras();
                        if (cameraSize == 2) {
                            if (cameraHelper.getCameraId() == Camera.CameraInfo.CAMERA_FACING_BACK) {
                                cameraHelper.switchDevice(Camera.CameraInfo.CAMERA_FACING_FRONT);
                                eglRenderer.previewAngle(displayRotation, Camera.CameraInfo.CAMERA_FACING_FRONT);
                            } else {
                                cameraHelper.switchDevice(Camera.CameraInfo.CAMERA_FACING_BACK);
                                eglRenderer.previewAngle(displayRotation, Camera.CameraInfo.CAMERA_FACING_BACK);
                            }
                        } else {
                            int nextCameraId = (cameraHelper.getCameraId() + 1) % cameraSize;
                            cameraHelper.switchDevice(nextCameraId);
                            eglRenderer.previewAngle(displayRotation, nextCameraId);
                        }
                    }
                }
            }
        });
    }

    /*
     只停止预览推流页面，不强制调用onSurfaceTextureDestroyed
     */
    public void sendPreview(boolean isSend) {
        synchronized (cameraLock) {
            if (eglRenderer != null) {
                // Changed only while a renderer exists. The camera keeps previewing and encoding,
                // and only onRtpPacketComplete drops the packets.
                sendPreviewStream = isSend;
            }
        }
    }

    /**
     * True only when a renderer exists, the camera is previewing and sending is enabled.
     */
    public boolean isSendPreview() {
        synchronized (cameraLock) {
            return eglRenderer != null && cameraHelper.isPreviewing() && sendPreviewStream;
        }
    }

    /**
     * Does nothing without a current session. Otherwise a worker waits 200 ms, then sends the pre
     * call id five times if a socket exists. If there is no socket, it flags the request so
     * startSocket sends it after creating one.
     */
    public void sendPreStream() {
        try {
            if (sipContext.getCurrentSession() != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(200);
                            if (scSocket != null) {
                                Log.e(TAG, "sendPreStream");
                                int sendPreNum = 5;
                                for (int i = 0; i < sendPreNum; i++) {
                                    scSocket.sendPreCallId();
                                }
                                needSendPreStream = false;
                            } else {
                                needSendPreStream = true;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setScaleVideo(boolean value) {
        // Affects only later transform updates. Transforms already applied stay as they are.
        scaleVideo = value;
    }

    /**
     * cameraHelper is used without a null check because it is created and released together with
     * eglRenderer under cameraLock. True means the given view is the bound one and the camera is
     * previewing or about to, so rebinding would only tear down a working preview.
     */
    private boolean isCameraStarting(TextureView textureView) {
        return eglRenderer != null && localTextureView == textureView && (cameraHelper.isPreviewing() || cameraHelper.isStartPreviewing());
    }

    public void setScaleVideoInside(boolean value) {
        scaleVideoInside = value;
    }

    /**
     * Needs a current session with media info. The factory picks a decoder from the offered video
     * types. The payload type is set to match the decoder family (H264 to 98, H265 to 96), so the
     * first matching packet does not replace the decoder straight away. For any other decoder
     * class, the previous payload type stays.
     */
    private void initDecoder() {
        if (sipContext.getCurrentSession() == null) {
            return;
        }
        SessionMediaInfo sessionMediaInfo = sipContext.getCurrentSession().getSessionMediaInfo();
        Log.e(TAG, "initDecoder mediaInfo: " + (sessionMediaInfo == null ? "null" : sessionMediaInfo.toString()));
        if (sessionMediaInfo != null) {
            decodeManager = VideoDecodeFactory.getVideoDecode(sessionMediaInfo.getOptionalVideoTypes(), remoteTextureView);
            if (decodeManager != null) {
                if (decodeManager instanceof H264HardDecoder || decodeManager instanceof H264SoftDecoder) {
                    setRtpPayloadType(98);
                } else if (decodeManager instanceof H265HardDecoder || decodeManager instanceof H265SoftDecoder) {
                    setRtpPayloadType(96);
                }
                decodeManager.setDecoderCallback(this);
            }
            Log.e(TAG, "initDecoder decodeManager: " + (decodeManager != null ? decodeManager.getClass().getCanonicalName() : "null"));
        }
    }

    /**
     * A decoder that already exists is just pointed at the new remote view. Otherwise one is
     * created, right away or after a delay, depending on how recently the last one was destroyed.
     */
    private void initSurfaceView(TextureView surfaceView, TextureView surfaceView_cameraPre) {
        if (surfaceView != null) {
            removeRemoteTextureView();
            remoteTextureView = surfaceView;
            if (decodeManager != null) {
                decodeManager.setTextureView(remoteTextureView);
            } else {
                // Cancels any pending delayed creation, so at most one is queued.
                mainHandler.removeCallbacks(initDecoderRun);
                long currentTime = System.currentTimeMillis();
                long outTime = currentTime - destroyDecoderTime;
                // A decoder destroyed moments ago is recreated with a delay
                if (outTime <= STREAM_DURATION_TIMEOUT) {
                    // For example, a decoder destroyed 500 ms ago gives outTime 500, which is at
                    // most 1500, so creation is posted 1500 ms later, 2000 ms after the destroy. A
                    // gap over 1500 ms creates it at once.
                    mainHandler.postDelayed(initDecoderRun, 2000L - outTime);
                } else {
                    initDecoder();
                }
            }
            if (scaleVideo) {
                updateTextureByVideoSize(surfaceView, decodeVideoWidth, decodeVideoHeight);
            }
        }
        synchronized (cameraLock) {
            // Only rebind the preview view when the camera is not already previewing on it
            if (eglRenderer != null && surfaceView_cameraPre != null && !isCameraStarting(surfaceView_cameraPre)) {
                updateLocationTextureView(surfaceView_cameraPre);
                localTextureView = surfaceView_cameraPre;
                // A fresh preview binding always turns sending back on.
                sendPreviewStream = true;
                if (scaleVideo) {
                    updateTextureByVideoSize(surfaceView_cameraPre,
                            getCorrectPreviewSize(displayRotation, cameraHelper.getSupportPreviewSize()));
                }
            }
        }
    }

    /**
     * Builds the camera, encoder, packetizer and renderer only once. Later calls only reread the
     * display rotation and re-aim the renderer. Resetting testCount lets onReceivedData log
     * incoming packets again until ten packets have been sent.
     */
    private void initPjCameraParam(TextureView surfaceView_cameraPre) {
        testCount = 0;
        synchronized (cameraLock) {
            Log.d(TAG, "Rtp landxxx initPjCameraParam 111");
            if (cameraHelper != null) {
                Log.e(TAG, "Rtp landxxx initPjCameraParam 222 return ");
                displayRotation = ((WindowManager) sipContext.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
                Log.e(TAG, "Rtp landxxx initPjCameraParam 222 displayRotation=" + displayRotation + ",camId=" + cameraHelper.getCameraId());
                eglRenderer.previewAngle(displayRotation, cameraHelper.getCameraId());
                return;
            }
            SipConfigurationService cfg = sipContext.getConfigurationService();
            // preIndex picks a preset size through getPreWidth and getPreHeight, and defaults to
            // 1.
            int preIndex = cfg.getInt("QOS_PREF_VIDEO_SIZESipConfigurationEntry", 1);
            int rotateConfig = cfg.getInt("GENERIC_VIDEO_ROTATE_OPENGL.SipConfigurationEntry", 0);
            autoMatch = cfg.getBoolean("AUTO_MATCH.SipConfigurationEntry", true);
            boolean useFfc = cfg.getBoolean("GENERAL_USE_FFCSipConfigurationEntry", false);
            // With one camera, id 0 is used. With two, id 1 is used only when the GENERAL_USE_FFC
            // entry is true. With three or more, id 2 is used whatever that entry says.
            int cameraId = 0;
            if (Camera.getNumberOfCameras() >= 2) {
                if (useFfc) {
                    cameraId = 1;
                }
                if (Camera.getNumberOfCameras() >= 3) {
                    cameraId = 2;
                }
            }

            // For example, preIndex 1 gives width 480 and height 640.
            int height = getPreHeight(preIndex);
            int width = getPreWidth(preIndex);
            Log.d(TAG, "preIndex=" + preIndex + " 111 width,height=" + width + "," + height);
            Log.d(TAG, "preIndex=" + preIndex + " 222 width,height=" + width + "," + height);

            int fps = cfg.getInt("GENERIC_VIDEO_FPS", 20);
            int bitrate = cfg.getInt("GENERIC_VIDEO_UPLOAD_KBPS", 512);

            displayRotation = ((WindowManager) sipContext.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

            // The camera gets the size oriented to the display: at ROTATION_90, 480x640 becomes
            // 640x480. The encoder below gets the unoriented 480x640.
            Size c = getRightSize(width, height);

            CameraHelper.Param cameraParam = new CameraHelper.Param();
            cameraParam.setCameraId(cameraId);
            cameraParam.setPreviewSize(c.getWidth(), c.getHeight());
            cameraParam.setFps(fps);
            cameraParam.setEnableAutoFocus(true);
            cameraHelper = new CameraHelper(cameraParam);
            encodeManager = new FboEncodeManager(displayRotation, new Size(width, height), fps, bitrate);
            Log.d(TAG, "displayRotation=" + displayRotation + " ,preIndex=" + preIndex +
                    " kkk width,height=" + width + "," + height + ", fps=" + fps + ",bitrate=" + bitrate);

            // Wires the outgoing path: encoded frames go to the RtpPacketizer, which calls
            // onRtpPacketComplete for each packet. The packetizer is kept so destroyCamera can
            // release it.
            RtpPacketizer rtpPacketizer = new RtpPacketizer(this);
            packetizer = rtpPacketizer;
            encodeManager.setOnEncodeFrameCallback(rtpPacketizer);
            eglRenderer = new CameraEGLRenderer(displayRotation, cameraHelper, encodeManager);

            eglRenderer.setRotateConfig(rotateConfig);

            // Started only after camera, encoder and rotation setting are all in place.
            eglRenderer.start();
            sendPreviewStream = true;
            Log.e(TAG, "Rtp XXX initPjCameraParam 222 displayRotation=" + displayRotation);
        }

    }

    /**
     * Shared logic with getCorrectPreviewSize. Portrait rotations (0 and 180) put the shorter side
     * first, and landscape ones put the longer side first. For example, ROTATION_0 with 640x480
     * gives 480x640, and a size already in the right order is rebuilt unchanged.
     */
    private Size getRightSize(int width, int height) {
        Size c = new Size(width, height);
        if (displayRotation == Surface.ROTATION_0 || displayRotation == Surface.ROTATION_180) {
            if (c.getWidth() > c.getHeight()) {
                c = new Size(c.getHeight(), c.getWidth());
            } else {
                c = new Size(c.getWidth(), c.getHeight());
            }
        } else {
            if (c.getWidth() > c.getHeight()) {
                c = new Size(c.getWidth(), c.getHeight());
            } else {
                c = new Size(c.getHeight(), c.getWidth());
            }
        }
        return c;
    }

    private Point getBestPreviewSize(int cameraId, int width, int height) {
        int maxW = 0;
        int maxH = 0;
        List<Camera.Size> supportedPreviewSizes = null;

        try {
            Camera mCamera = Camera.open(cameraId);
            Camera.Parameters param = mCamera.getParameters();
            supportedPreviewSizes = param.getSupportedPreviewSizes();
            mCamera.release();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (supportedPreviewSizes != null) {
            for (Camera.Size size : supportedPreviewSizes) {
                if (size.width <= width && size.height <= height
                        && (size.width > maxW || size.height > maxH)) {
                    maxW = size.width;
                    maxH = size.height;
                }
            }
        }
        if (maxW > 0 && maxH > 0) {
            return (width == maxW && height == maxH) ? new Point(width, height) : new Point(maxW, maxH);
        }
        return new Point(width, height);
    }

    /**
     * Detaches the listener and forgets the view. The decoder itself is not touched here.
     */
    private void removeRemoteTextureView() {
        if (remoteTextureView != null) {
            remoteTextureView.setSurfaceTextureListener(null);
        }
        remoteTextureView = null;
    }

    /**
     * Used both as the stall threshold in checkLastFrameTime and as the window after a decoder
     * destroy in which initSurfaceView delays recreation.
     */
    public static final long STREAM_DURATION_TIMEOUT = 1500L;
    /**
     * 0 means no decoder has been destroyed yet, so the first initSurfaceView creates one at once.
     */
    private long destroyDecoderTime = 0L;

    /**
     * The destroy time is recorded only when a decoder actually existed.
     */
    private void destroyDecoder() {
        mainHandler.removeCallbacks(initDecoderRun);
        synchronized (decoderLock) {
            removeRemoteTextureView();
            if (decodeManager != null) {
                decodeManager.destroy();
                decodeManager = null;
                destroyDecoderTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Kept in a field so initSurfaceView can cancel a pending post with removeCallbacks.
     */
    private Runnable initDecoderRun = new Runnable() {
        @Override
        public void run() {
            initDecoder();
        }
    };


    /**
     * Everything is released and nulled within one hold of cameraLock, so toggleCamera and the
     * rebinding paths see either the whole pipeline or none of it.
     */
    private void destroyCamera() {
        synchronized (cameraLock) {
            if (cameraHelper != null) {
                cameraHelper.release();
                cameraHelper = null;
            }
            if (encodeManager != null) {
                encodeManager.release();
                encodeManager = null;
            }
            if (packetizer != null) {
                packetizer.destroy();
                packetizer = null;
            }
            if (eglRenderer != null) {
                eglRenderer.release();
                eglRenderer = null;
            }
        }
    }

    /**
     * Nulling the field lets a later startSocket build a new socket.
     */
    private void destroySocket() {
        synchronized (socketLock) {
            isStartSocket = false;
            if (scSocket != null) {
                Log.d(TAG, "netlog destroySocket");
                scSocket.destroy();
                scSocket = null;
            }
        }
    }

    /**
     * Does nothing if a socket already exists. The transport comes from configuration and is TCP
     * unless the UDP entry is true. The target is the session's negotiated video address and port,
     * tagged with the call id. With no session or media info, no socket is created.
     */
    private void initSocket() {
        if (scSocket == null) {
            boolean useUdp = sipContext.getConfigurationService().getBoolean("GENERAL_USE_UDP_TRANSSipConfigurationEntry", false);
            SipSession session = sipContext.getCurrentSession();
            if (session == null) {
                return;
            }
            SessionMediaInfo sessionMediaInfo = session.getSessionMediaInfo();
            if (sessionMediaInfo == null) {
                return;
            }

            if (useUdp) {
                scSocket = new UdpSocket(sessionMediaInfo.getVideoIp(), sessionMediaInfo.getVideoPort(), session.getCallIDString());
                ((UdpSocket) scSocket).lossTooMatchAction = new Runnable() {
                    @Override
                    public void run() {
                        if (sipContext != null) {
                            final Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    SCLog.w(TAG, "UdpSocket receiver packet slow");
                                }
                            });
                        }
                    }
                };
                ((UdpSocket) scSocket).setCallback(this);
            } else {
                scSocket = new TcpSocket(sessionMediaInfo.getVideoIp(), sessionMediaInfo.getVideoPort(), session.getCallIDString());
                ((TcpSocket) scSocket).setCallback(this);
            }
        }
    }

    @Override
    public void updatePicParam(int bandCode, int decodeVideoWidth, int height) {
        if (scaleVideo) {
            Log.e(TAG, "updatePicParam width[" + decodeVideoWidth + "] height[" + height + "]");
            updateTextureByVideoSize(remoteTextureView, decodeVideoWidth, height);
            this.decodeVideoWidth = decodeVideoWidth;
            this.decodeVideoHeight = height;
        }
    }

    /**
     * For example, at ROTATION_90 a 480x640 preview becomes 640x480.
     */
    private static Size getCorrectPreviewSize(int displayRotation, Size previewSize) {
        if (displayRotation == Surface.ROTATION_0
                || displayRotation == Surface.ROTATION_180) {
            // 竖屏 高>宽
            return previewSize.getWidth() > previewSize.getHeight() ?
                    new Size(previewSize.getHeight(), previewSize.getWidth()) :
                    new Size(previewSize.getWidth(), previewSize.getHeight());
        } else {
            // 高<宽
            return previewSize.getWidth() > previewSize.getHeight() ?
                    new Size(previewSize.getWidth(), previewSize.getHeight()) :
                    new Size(previewSize.getHeight(), previewSize.getWidth());
        }
    }

    private static void updateTextureByVideoSize(final TextureView textureView, final Size previewSize) {
        updateTextureByVideoSize(textureView, previewSize.getWidth(), previewSize.getHeight());
    }

    /**
     * Fits the content inside the view's current size while keeping its aspect ratio, centred. The
     * translate and first scale undo the view's default stretch, and the second scale shrinks by
     * the smaller ratio about the view centre. For example, a 1080x1920 view showing 1920x1080
     * video gives ratios 0.5625 and 1.78, so camera = 0.5625. The corners then map to (0,656.25)
     * and (1080,1263.75), which is a 1080x607.5 band centred vertically.
     */
    public static void updateTextureByVideoSize(final TextureView textureView, final int textureWidth, final int textureHeight) {
        if (textureView != null) {

            // Uses the view's size at call time, which is why the surface callbacks call this
            // again once the view is laid out.
            int targetWidth = textureView.getWidth();
            int targetHeight = textureView.getHeight();
            float wScale = (float) targetWidth / (float) textureWidth;
            float hScale = (float) targetHeight / (float) textureHeight;

            float camera = Math.min(wScale, hScale);
            float targetTextureWidth;
            float targetTextureHeight;
            targetTextureWidth = textureWidth;
            targetTextureHeight = textureHeight;

            Matrix matrix = new Matrix();
            int left = (targetWidth - textureWidth) / 2;
            int top = (targetHeight - textureHeight) / 2;
            matrix.preTranslate(left, top);

            matrix.preScale(targetTextureWidth / targetWidth, targetTextureHeight / targetHeight);
            matrix.preScale(camera, camera, targetWidth / 2, targetHeight / 2);
            final Matrix info_matrix = matrix;
            // Posted to the view so setTransform runs on its UI thread even when called from
            // decoder or socket threads.
            textureView.post(new Runnable() {
                @Override
                public void run() {
                    textureView.setTransform(info_matrix);
                    textureView.invalidate();
                }
            });
        }
    }


    /**
     * Counts outgoing packets. While it is below 10, each incoming packet is logged, and
     * initPjCameraParam resets it to 0.
     */
    private int testCount = 0;

    @Override
    public void onReceivedData(int bandCode, byte[] data, int size) {
        synchronized (decoderLock) {
        if (decodeManager != null) {
            RtpPacket rtpPacket = new RtpPacket(data, size);
            int p_type = VideoDecodeFactory. rtpPayloadType(0, data);
            int nut_type = VideoDecodeFactory. rtpPayloadNalUnitType(0, data);
            String fups_type = VideoDecodeFactory.rtpPayloadIsFUsStart(0, data) ? "start" : (VideoDecodeFactory.rtpPayloadIsFUsEnd(0, data) ? "end" : "normal");
            if (testCount < 10) {
                Log.e(TAG, "[UdpSocket Decoder] Received rtp{seq:" + rtpPacket.getSequenceNumber() + " time:" + rtpPacket.getTimestamp() + " payload type:" + p_type + " nalu type:" + nut_type + " fus pos:" + fups_type + " isAvailable:" + rtpPacket.isAvailable() + "}");
            }
            if (rtpPacket.isAvailable()) {
                checkAndUpdateDecoder(rtpPacket);
                // Refreshed before decoding, so checkLastFrameTime counts a packet as arriving
                // even if decoding later fails.
                lastFrameTime.set(System.currentTimeMillis());
                decodeManager.handleRtpData(rtpPacket);
            } else {
                Log.e(TAG, "rtpPacket.isAvailable : not");
            }
        }
        }
    }

    /**
     * For example, with 98 stored and a packet of type 96 arriving, the H264 decoder is destroyed
     * and an H265 one is created. Any other type, say 100, gets an H264 decoder. Because the new
     * type and SSRC are stored, later packets of that type keep the same decoder.
     */
    private void checkAndUpdateDecoder(RtpPacket rtpPacket) {
        //rtp的有效载荷类型发生变化，需要重新创建解码器
        if (rtpPacket.getPayloadType() != getRtpPayloadType()) {
            TextureView currentRemoteView = remoteTextureView;
            destroyDecoder();
            remoteTextureView = currentRemoteView;
            if (remoteTextureView != null) {
                remoteTextureView.setSurfaceTextureListener(null);
            }
            if (rtpPacket.getPayloadType() == VideoDecodeFactory.RTP_PAY_LOAD_TYPE_H264) {
                decodeManager = VideoDecodeFactory.getVideoDecode("H264/90000", remoteTextureView);
            } else if (rtpPacket.getPayloadType() == VideoDecodeFactory.RTP_PAY_LOAD_TYPE_H265) {
                decodeManager = VideoDecodeFactory.getVideoDecode("H265/90000", remoteTextureView);
            } else {
                decodeManager = VideoDecodeFactory.getVideoDecode("H264/90000", remoteTextureView);
                Log.e(TAG, "checkAndUpdateDecoder fail:");
            }

            if (decodeManager != null) {
                decodeManager.setDecoderCallback(this);
            }
            setRtpSSRC(rtpPacket.getSSRC());
            setRtpPayloadType(rtpPacket.getPayloadType());

            Log.e(TAG, "change decoder: " + (decodeManager == null ? "null" : decodeManager.getClass().getCanonicalName()));
        }
    }

    @Override
    public void decodeFramesOutOfXPS(int bandCode) {
        if (scSocket instanceof TcpSocket) {
            ((TcpSocket) scSocket).minusFrameCount();
        }
    }

    @Override
    public boolean resetDecoder(int bandCode) {
        if (decodeManager != null
                && decodeManager.getTextureView() != null) {
            decodeManager.resetDecode();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void dropCurrentPic(int bandCode) {
        if (decodeManager != null) {
            decodeManager.dropCurrentFrame();
        }
    }

    public int getRtpPayloadType() {
        return rtpPayloadType;
    }

    public void setRtpPayloadType(int rtpPayloadType) {
        this.rtpPayloadType = rtpPayloadType;
    }

    public int getRtpSSRC() {
        return rtpSSRC;
    }

    public void setRtpSSRC(int rtpSSRC) {
        this.rtpSSRC = rtpSSRC;
    }

    @Override
    public void onRtpPacketComplete(byte[] data) {
        testCount++;
        if (scSocket != null && sendPreviewStream) {
            scSocket.sendPacket(data, data.length);
        }
    }

    /**
     * Forwards the local view's surface lifecycle into the renderer. Each callback re-checks
     * eglRenderer because destroyCamera may null it between events.
     */
    private class EncodeSurfaceTextureListener implements TextureView.SurfaceTextureListener {

        int surfaceWidth = 0;
        int surfaceHeight = 0;

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            Log.i(TAG, "egl onSurfaceTextureAvailable: SurfaceTexture" + (surface == null ? "null" : surface.hashCode()) + ", width=" + width + ", height=" + height);
            this.surfaceWidth = width;
            this.surfaceHeight = height;
            if (eglRenderer != null) {
                eglRenderer.screenSurfaceCreated(surface, surfaceWidth, surfaceHeight);
            }
            // The view's size is known now, so the preview transform can be computed against it.
            VideoManager.this.onTextureAvailable();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            Log.i(TAG, "egl onSurfaceTextureSizeChanged: SurfaceTexture" + (surface == null ? "null" : surface.hashCode()) + ", width=" + width + ", height=" + height);
            this.surfaceWidth = width;
            this.surfaceHeight = height;
            if (eglRenderer != null) {
                eglRenderer.screenSurfaceChanged(surface, surfaceWidth, surfaceHeight);
            }
            VideoManager.this.onTextureAvailable();
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            Log.i(TAG, "egl onSurfaceTextureDestroyed: SurfaceTexture" + (surface == null ? "null" : surface.hashCode()));
            if (eglRenderer != null) {
                eglRenderer.screenSurfaceDestroyed();
            }
            // Returning false tells TextureView not to release the SurfaceTexture itself, so
            // releasing it falls to the code holding it.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    }

    /**
     * Reads cameraHelper's preview size, so it does nothing once the camera pipeline has been
     * released.
     */
    public void onTextureAvailable() {
        if (scaleVideo && cameraHelper != null) {
            updateTextureByVideoSize(localTextureView,
                    getCorrectPreviewSize(displayRotation, cameraHelper.getSupportPreviewSize()));
        }
    }

    /**
     * Written by onReceivedData and read by checkLastFrameTime, which may run on different
     * threads. At 0, a check before any packet reports a stop with timestamp 0.
     */
    private AtomicLong lastFrameTime = new AtomicLong(0);

    public void setVideoStreamUpdateListener(VideoStreamUpdateListener listener) {
        this.videoStreamUpdateListener = listener;
    }

    private VideoStreamUpdateListener videoStreamUpdateListener;

    /**
     * Both callbacks get the time of the last received packet. Which one fires is decided by
     * checkLastFrameTime.
     */
    public interface VideoStreamUpdateListener {
        void onStreamUpdate(long timestamp);

        void onStreamStop(long timestamp);
    }

    /**
     * 检测视频流是否正常
     * @return 最后一帧视频时间
     */
    public long checkLastFrameTime() {
        // For example, with the last packet 1000 ms ago it reports an update, and at 1500 ms or
        // more it reports a stop. The raw timestamp is returned either way.
        long lastFrameTimeMillis = lastFrameTime.get();
        long streamInterruptedTime = System.currentTimeMillis() - lastFrameTimeMillis;
        if (streamInterruptedTime >= STREAM_DURATION_TIMEOUT) {
            if (videoStreamUpdateListener != null) {
                videoStreamUpdateListener.onStreamStop(lastFrameTimeMillis);
            }
        } else {
            if (videoStreamUpdateListener != null) {
                videoStreamUpdateListener.onStreamUpdate(lastFrameTimeMillis);
            }
        }
        return lastFrameTimeMillis;
    }

    /**
     * Presets: 0 gives 352, 1 gives 640, 2 gives 1280, 3 gives 1920, and any other index falls
     * back to 352. Each height pairs with getPreWidth's value for the same index, so height is
     * always the larger side. getRightSize orients the pair later.
     */
    private static int getPreHeight(int preIndex) {
        int height = 352;
        switch (preIndex) {
            case 1:
                height = 640;
                break;
            case 2:
                height = 1280;
                break;
            case 3:
                height = 1920;
                break;
            case 0:
            default:
                height = 352;
                break;
        }
        return height;
    }

    /**
     * Presets: 0 gives 288, 1 gives 480, 2 gives 720, 3 gives 1080, and any other index gives 288.
     * For example, index 2 gives 720x1280 together with getPreHeight.
     */
    private static int getPreWidth(int preIndex) {
        int width = 288;
        switch (preIndex) {
            case 1:
                width = 480;
                break;
            case 2:
                width = 720;
                break;
            case 3:
                width = 1080;
                break;
            case 0:
            default:
                width = 288;
                break;
        }
        return width;
    }
}
