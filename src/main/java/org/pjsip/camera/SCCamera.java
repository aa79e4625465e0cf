/*
 * Captures Android camera preview frames, paces them to the configured frame rate and hands them
 * to an encoder, whose output is sent through a socket. Once the TextureView reports its texture,
 * start() opens the camera with a single reusable callback buffer. onPreviewFrame copies each
 * accepted frame into the encodeYuvBuf queue, and the encode thread running loop2Encode drains
 * that queue into the EncodeManager; push() then forwards packets to scSocket. A watchdog on a
 * separate handler thread restarts the camera when frames stop arriving. With sAutoMatch on,
 * repeated backpressure first lowers bitrate and resolution, then stops sending; destroy() ends
 * the encode thread and releases everything.
 */
package org.pjsip.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.TextureView;
import android.widget.Toast;

import cn.jaldevel.sc_sip.recorder.CameraManager;

import java.io.IOException;
import java.util.List;

import org.pjsip.encode.EncodeManager;
import org.pjsip.socket.ISCSocket;
import org.pjsip.socket.QueueArray;

import velvirio.cn.sc_base.log.SCLog;

public class SCCamera implements Camera.PreviewCallback, TextureView.SurfaceTextureListener {

    /**
     * Queue capacity in whole YUV420 frames; it also sets the encoder backlog limit in
     * onPreviewFrame (2 * 7 = 14 frames).
     */
    private static final int YUV_BUFFER_FRAME_SIZE = 2; //帧缓冲数
    private static final int CHANGE_CAMERA_PARAM_LIMITSIZE = 12;

    private final String TAG = "SCCamera";
    public Context mContext;
    public            boolean       test            = false;
    private           HandlerThread handlerThread   = null;
    private           Handler       clockHandler    = null;
    private           boolean       isTextureOk     = false;                               //预览界面创建完成
    private           Camera        camera          = null;                                      //Android camera
    public            boolean       isRunning       = false;                                 //camera是否在运行
    public            Param         param           = null;                                       //摄像系统参数
    private           EncodeManager avc             = null;                                 //编码器
    private           boolean       isAutoFocus     = false;                               //是否需要手动对焦
    public            TextureView   surfaceView     = null;                                 //布局中的预览view
    /**
     * currentTime and nextTime pace frames in onPreviewFrame when the configured rate is below 45
     * fps.
     */
    private           long          currentTime     = 0;
    public            int           camIdx          = 0;                               //调用camera index
    public            boolean       sAutoMatch      = false;
    private           long          nextTime        = 0;
    public            boolean       encoding        = false;
    public            ISCSocket     scSocket;
    /**
     * 退出程序标记
     */
    public boolean  destroy     = false;
    private Thread encodeThread;
    private final Object encodeLock = new Object();
    /**
     * Set by loop2Encode when the measured encode rate falls under 12 fps, and read by
     * checkPacketFull as an overload signal.
     */
    private boolean frameRateLow        = false;                                          //帧率过低
    private int     frameCount          = 0;
    private long    frameTime           = 0;
    public  long    totalYUVFCount;                                  //预览帧数量(log)
    /**
     * 相机回调用的buffer
     */
    private byte[] buffer;
    /**
     * Static, so it holds the time the most recent encode loop pass of any instance finished.
     */
    static  long timeSpent;
    private long           lastPreviewTime     = 0;                                                      //预览回调时间
    //预览回调超时后重启相机
    private Runnable       clockAction         = new Runnable() {
        @Override
        public void run() {
            long timeDis = System.currentTimeMillis() - lastPreviewTime;
            if (lastPreviewTime > 0 && timeDis >= 3000 && !destroy) {
                SCLog.e(TAG, "call method onPreviewFrame pass:" + timeDis);
                // stop() clears isRunning and start() sets it, so the prior value is restored
                // afterwards; a camera whose sending was halted stays halted after the restart.
                boolean camerastate = isRunning;
                AudioManager audiomanager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                // The microphone mute state is read before the restart and written back after it.
                boolean mute = audiomanager.isMicrophoneMute();
                stop();
                start();
                SCLog.e(TAG, "isMicrophoneMute : " + audiomanager.isMicrophoneMute());
                audiomanager.setMicrophoneMute(mute);
                isRunning = camerastate;
            }
        }
    };
    private QueueArray     encodeYuvBuf;                                                           //待编码YUV缓冲
    private static SCCamera instance          = null;

    /**
     * Builds the encoder with fps1000 / 1000 frames per second and bitrate * 1000, and a queue of
     * two frames, e.g. 640x480 gives 460800 bytes per frame and 921600 in total. The camera itself
     * opens only once the surface texture is available.
     */
    public SCCamera(int camIdx, Param param, TextureView surfaceView) {
        super();
        Log.d(TAG, "new  camera");
        this.camIdx = camIdx;
        this.param = param;
        // startChangeEncode is static, so a new instance clears any bitrate floor left by an
        // earlier one.
        startChangeEncode = false;
        destroy = false;
        avc = new EncodeManager(this.param.width, this.param.height,
                this.param.fps1000 / 1000, this.param.bitrate * 1000, this.param.format, this);
        encodeYuvBuf = new QueueArray(this.param.width * this.param.height * 3 / 2 * YUV_BUFFER_FRAME_SIZE, "SCCamera");
        this.totalYUVFCount = 0;
        this.surfaceView = surfaceView;
        if (surfaceView != null) {
            setSurfaceView(surfaceView);
        }
        // encoding must be true before the encode thread starts, or loop2Encode just idles.
        this.encoding = true;
        initEncodeThread();
        handlerThread = new HandlerThread("camera_preview");
        handlerThread.start();
        clockHandler = new Handler(handlerThread.getLooper());
        // Makes this the object getInstance() returns; the last one constructed wins.
        instance = this;
    }

    public static int getCamCount() {

        return Camera.getNumberOfCameras();
    }


    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Marks the texture ready first, because start() returns -1 until it is.
        isTextureOk = true;
        start();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        isTextureOk = false;
        // Returning false tells TextureView not to release the SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * YUV420 uses 1.5 bytes per pixel, e.g. 352x288 gives 152064 bytes.
     */
    public int getOneYuvBufSize() {
        return this.param.width * this.param.height * 3 / 2;
    }

    long lastPrepareTime         = 0;        //上次准备编码时间
    /**
     * Static; set once the bitrate has dropped to 256, after which the next overload stops sending
     * instead of lowering quality again.
     */
    public static boolean  startChangeEncode      = false;     //已降到最低码率
    boolean  prepareChangeEncode    = false;        //准备调整编码
    /**
     * Used only in FOCUS_MODE_AUTO. On successful focus it re-registers the callback buffer and
     * restarts the preview, and it refreshes lastPreviewTime so the watchdog does not fire.
     */
    public  Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (success) {
                lastPreviewTime = System.currentTimeMillis();
                camera.addCallbackBuffer(buffer);
                camera.setPreviewCallbackWithBuffer(SCCamera.this);
                camera.startPreview();
            }
        }

    };

    /**
     * Polls with 1 ms sleeps until a socket or test mode, an encoder and the encoding flag are all
     * present, then takes one frame per pass. The exit check is destroy, which destroy() sets.
     */
    private void loop2Encode() {
        byte[] yuv;
        while (true) {

            if (destroy) {
                break;
            }
            if (!(this.test || this.scSocket != null) || avc == null || encodeYuvBuf == null) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }
            if (!encoding) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }
            synchronized (encodeLock) {
                yuv = encodeYuvBuf.dequeue(getOneYuvBufSize());
                if (yuv != null) {
                    if (avc != null)
                        avc.encodedFrameCount--;
                    try {
                        if (avc == null) {
                            frameCount = 0;
                            frameRateLow = false;
                        } else {
                            avc.offerEncode(yuv);
                            if (frameCount == 0)
                                frameTime = System.currentTimeMillis();
                            frameCount++;
                            // Every 150 frames the average rate is taken over whole seconds, e.g. 150
                            // frames in 15 s gives 10 fps, below 12, so frameRateLow is set unless the
                            // bitrate floor was already reached.
                            if (frameCount >= 150) {
                                long nowTime = (System.currentTimeMillis() - frameTime) / 1000;
                                if (frameCount / nowTime < 12 && !startChangeEncode)
                                    frameRateLow = true;
                                frameCount = 0;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (yuv == null) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }

            timeSpent = System.currentTimeMillis();

        }
        Log.e(TAG, "encode thread destroy");
    }

    public void initEncodeThread() {
        this.encodeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                loop2Encode();
            }
        });
        this.encodeThread.start();
    }

    public static SCCamera getInstance() {
        return instance;
    }

    /**
     * Encoder and view must be non-null here. With avc null, loop2Encode idles and onPreviewFrame
     * drops every frame.
     */
    public void removeRefViewAndEncoder() {
        avc.destroy();
        avc = null;
        this.surfaceView.setSurfaceTextureListener(null);
        this.surfaceView = null;
    }

    /**
     * A null argument keeps the current view. A running camera is stopped and restarted around the
     * listener swap so that it binds to the new view's texture.
     */
    public void setSurfaceView(TextureView surfaceView) {
        boolean tmpRun = this.isRunning;
        if (surfaceView != null) this.surfaceView = surfaceView;
        if (tmpRun) stop();
        if (this.surfaceView != null) this.surfaceView.setSurfaceTextureListener(this);
        if (tmpRun) start();
    }

    /**
     * If the camera is not running, only the index is stored. If starting on the new index fails,
     * the previous index is restarted and the failure code is returned.
     */
    public int switchDevice(int camIdx) {
        boolean needStart = this.isRunning;
        int beforeCamIdx = this.camIdx;
        if (needStart)
            stop();
        this.camIdx = camIdx;
        if (needStart) {
            int code = start();
            if (code != 0) {
                this.camIdx = beforeCamIdx;
                start();
                return code;
            }
        }


        return 0;
    }

    /**
     * start() always sets isRunning to true, so the caller's value is applied afterwards; the
     * preview then runs while push() stays gated by that value.
     */
    public void startWithRunning(boolean isRunning) {
        start();
        this.isRunning = isRunning;
    }

    /**
     * Return codes: -1 when the texture is not ready or parameters cannot be read, -10 when open
     * fails, -20 when the preview texture cannot be set, 0 otherwise.
     */
    public int start() {

        if (!isTextureOk)
            return -1;
        Log.d(TAG, "start::preview");
        try {
            camera = Camera.open(this.camIdx);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            return -10;
        }
        try {
            if (surfaceView != null && camera != null) {
                camera.setPreviewTexture(surfaceView.getSurfaceTexture());
            }
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
            camera.release();
            camera = null;
            return -20;
        }

        Camera.Parameters p = null;
        try {
            p = camera.getParameters();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (p == null) {
            Log.e(TAG, " camera Parameter is null!");
            if (camera != null) {
                camera.release();
                camera = null;
            }
            return -1;
        }
        try {
            // Continuous video focus is preferred, then continuous picture, then auto. Only auto
            // needs an explicit autoFocus call, which isAutoFocus records.
            List<String> focusModes = p.getSupportedFocusModes();
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                isAutoFocus = false;
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                isAutoFocus = false;
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                isAutoFocus = true;
            } else {
                isAutoFocus = false;
            }

            camera.setParameters(p);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        // Size, recording hint and format are each sent with their own setParameters call; a
        // rejected call is only logged and start continues.
        p.setPreviewSize(this.param.width, this.param.height);
        try {
            camera.setParameters(p);
        } catch (java.lang.RuntimeException e) {
            Log.d(TAG, e.getMessage());
        }
        p.setRecordingHint(true);
        try {
            camera.setParameters(p);
        } catch (java.lang.RuntimeException e) {
            Log.d(TAG, "recording" + e.getMessage());
        }
        p.setPreviewFormat(param.format);
        try {
            camera.setParameters(p);
        } catch (java.lang.RuntimeException e) {
            Log.d(TAG, e.getMessage());
        }
        try {
            // Index 1 uses the front rotation and all others the back rotation. A value of -90 is
            // mapped to 270 because setDisplayOrientation takes only 0, 90, 180 or 270.
            if (this.camIdx == 1) {
                int rotate = param.frontRotate;
                if (param.frontRotate == -90)
                    rotate = 270;
                camera.setDisplayOrientation(rotate);
            } else {
                int rotate = param.backRotate;
                if (param.backRotate == -90)
                    rotate = 270;
                camera.setDisplayOrientation(rotate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        lastPreviewTime = System.currentTimeMillis();
        // One buffer of one frame's size is shared with the camera; it must be re-added after
        // every frame or the callbacks stop.
        buffer = new byte[param.height * param.width * 3 / 2];
        if (this.camera != null) {
            camera.addCallbackBuffer(buffer);
            camera.setPreviewCallbackWithBuffer(this);
            try {
                camera.startPreview();
                if (isAutoFocus) {
                    // Starts focusing; mAutoFocusCallback restarts the preview once focus succeeds.
                    camera.autoFocus(mAutoFocusCallback);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.isRunning = true;
        if (clockHandler != null)
            clockHandler.postDelayed(clockAction, 3050);
        return 0;
    }

    public void stop() {
        Log.d(TAG, "stop::preview");
        // Cleared even when no camera is open, so push() stops sending in every case.
        this.isRunning = false;
        if (this.camera == null) return;
        try {
            // The callback is detached before release so no frame arrives for a released camera.
            camera.setPreviewCallbackWithBuffer(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Test mode queues every frame without pacing or limits. Otherwise a frame is dropped when not
     * running, when there is no encoder, or when more than 14 frames are still waiting to be
     * encoded.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera1) {
        lastPreviewTime = System.currentTimeMillis();
        if (clockHandler != null)
            clockHandler.postDelayed(clockAction, 3050);
        this.totalYUVFCount++;
        if (test) {
            encodeYuvBuf.enqueue(data, this.param.width * this.param.height * 3 / 2);
            camera1.addCallbackBuffer(buffer);
            return;
        }
        if (!this.isRunning || avc == null || avc.encodedFrameCount > YUV_BUFFER_FRAME_SIZE * 7) {
            camera1.addCallbackBuffer(buffer);
            return;
        }
        // At 45 fps or more every frame is queued; below that, frames are paced by nextTime. Only a
        // frame the queue takes is counted, as only such a frame is dequeued and counted down.
        if (this.param.fps1000 / 1000 >= 45) {
            if (encodeYuvBuf.enqueue(data, this.param.width * this.param.height * 3 / 2))
                avc.encodedFrameCount++;
            checkPacketFull();
        } else {
            currentTime = System.currentTimeMillis();
            // The interval uses integer division, e.g. 15 fps gives 66 ms. A schedule more than
            // one second behind is reset to now plus one interval; otherwise it advances by one
            // interval, which keeps the average rate without bursts.
            if (nextTime <= currentTime || nextTime == 0) {
                if (encodeYuvBuf.enqueue(data, this.param.width * this.param.height * 3 / 2))
                    avc.encodedFrameCount++;
                checkPacketFull();
                if (nextTime == 0 || currentTime - nextTime > 1000) {
                    nextTime = currentTime + 1000 / (this.param.fps1000 / 1000);
                } else {
                    nextTime += 1000 / (this.param.fps1000 / 1000);
                }
            }
        }
        // Returning the buffer lets the camera deliver the next frame.
        if (camera1 == camera)
            camera1.addCallbackBuffer(buffer);
    }

    /**
     * Acts only with sAutoMatch. The first overload shows a warning and opens a window that a
     * delayed task clears after 15 s. An overload seen more than 4 s into that window degrades
     * quality with changeEncodePreView, or, once the bitrate floor is reached, clears isRunning so
     * push() stops sending.
     */
    private void checkPacketFull() {
        if (sAutoMatch && avc != null) {
            if (avc.isFull() || frameRateLow) {
                if (!prepareChangeEncode) {
                    SCLog.e(TAG, "网络不佳,视频发送较慢");
                    Toast.makeText(mContext, "网络不佳,视频发送较慢", Toast.LENGTH_SHORT).show();
                    prepareChangeEncode = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            prepareChangeEncode = false;
                            lastPrepareTime = 0;
                        }
                    }, 3 * 5000);
                    lastPrepareTime = System.currentTimeMillis();
                } else {
                    if (System.currentTimeMillis() - lastPrepareTime > 4000) {
                        prepareChangeEncode = false;
                        lastPrepareTime = 0;
                        if (!startChangeEncode) {
                            SCLog.e(TAG, "网络不佳降低视频分辨率");
                            Toast.makeText(mContext, "网络不佳降低视频分辨率", Toast.LENGTH_LONG).show();
                            changeEncodePreView();
                        } else {
                            if (mContext != null) {
                                SCLog.e(TAG, "网络不佳,停止发送视频");
                                Toast.makeText(mContext, "网络不佳,停止发送视频", Toast.LENGTH_LONG).show();
                                isRunning = false;
                            }
                        }
                        // Restarts the 4 s spacing so the next step cannot follow at once.
                        lastPrepareTime = System.currentTimeMillis();
                    }
                }
            }
        }
    }


    /**
     * Bitrate steps down 1024 to 512 to 384 to 256, with anything up to 384 going straight to 256
     * and setting the floor flag. Every call also forces 20 fps at 352x288. The 500 ms sleep
     * blocks the calling thread.
     */
    public void changeEncodePreView() {
        frameRateLow = false;
        try {
            Thread.sleep(500);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.param.bitrate > 512) {
            this.param.bitrate = 512;
        } else if (this.param.bitrate > 384) {
            this.param.bitrate = 384;
        } else {
            this.param.bitrate = 256;
            startChangeEncode = true;
        }
        synchronized (encodeLock) {
            this.param.fps1000 = 20000;
            this.param.width = 352;
            this.param.height = 288;

            if (mContext != null) {
                SCLog.e(TAG, "BitRate(" + this.param.bitrate + ") " +
                        "w[" + this.param.width + "]h[" + this.param.height + "]");
                Toast.makeText(mContext, "网络不佳,正在调整码率(" + this.param.bitrate + ") 分辨率[" + this.param.width + "]x[" + this.param.height + "]", Toast.LENGTH_LONG).show();
            }
            // The queue is rebuilt for the smaller frame size before the camera restarts with the new
            // parameters.
            encodeYuvBuf = new QueueArray(this.param.width * this.param.height * 3 / 2 * YUV_BUFFER_FRAME_SIZE, "SCCamera");
            stop();
            if (avc != null)
                avc.destroy();
            this.encoding = true;
            // A fresh encoder is built because width, height, rate and bitrate all changed.
            avc = new EncodeManager(this.param.width, this.param.height,
                    this.param.fps1000 / 1000, this.param.bitrate * 1000, this.param.format, this);
        }

        Log.e(TAG, "change camera preview bitrate and resolution");
        start();
    }

    /**
     * Packets are dropped whenever isRunning is false, which is how the overload path stops
     * sending video.
     */
    public void push(byte[] buffer, int offset) {
        if (this.isRunning && this.scSocket != null)
            scSocket.sendPacket(buffer, offset);
    }

    /**
     * Removes the watchdog, then sets destroy so loop2Encode exits within the 50 ms join. After
     * that it frees the encoder, camera and view links. The instance cannot be started again
     * afterwards.
     */
    public void destroy() {
        if (handlerThread != null) {
            handlerThread.quit();
            try {
                handlerThread.join(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            handlerThread = null;
        }
        if (clockHandler != null) {
            clockHandler.removeCallbacks(clockAction);
        }
        lastPrepareTime = 0;
        clockHandler = null;
        encoding = false;
        startChangeEncode = false;
        destroy = true;
        test = false;
        if (encodeThread != null) {
            try {
                encodeThread.join(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            encodeThread = null;
        }
        if (avc != null) {
            avc.destroy();
            avc = null;
        }
        stop();
        if (this.surfaceView != null) {
            this.surfaceView.setSurfaceTextureListener(null);
        }
        this.buffer = null;
        encodeYuvBuf = null;
        this.surfaceView = null;
        this.mContext = null;
    }

    /**
     * Replaces param.width and param.height with a supported size for the given camera. The order
     * of the list is inferred from its first two widths. An exact match keeps the request.
     * Otherwise the first entry past the requested width is compared with its predecessor and the
     * closer width wins, with the last entry as the fallback.
     */
    private void findRightResolution(int camIdx) {
        List<Camera.Size> trySizeList;
        int maxSizeFlag = 0;
        CameraManager cameraManager = CameraManager.getCameraManagerInstance(mContext);
        if (camIdx == 1) {
            trySizeList = cameraManager.getFrontCameraSizeList();
        } else {
            trySizeList = cameraManager.getBackCameraSizeList();
        }
        if (trySizeList != null && trySizeList.size() > 1) {
            if (trySizeList.get(0).width > trySizeList.get(1).width) {
                maxSizeFlag = 0;
            } else {
                maxSizeFlag = 1;
            }
            for (int i = 0; i < trySizeList.size(); i++) {
                if (trySizeList.get(i).width == this.param.width
                        && trySizeList.get(i).height == this.param.height) {
                    break;
                }
                // Example with the descending list 1280, 640, 320 and a requested width of 800. At
                // i=1, 640 <= 800, and |640-800| = 160 is not greater than |800-1280| = 480, so
                // 640 is chosen.
                if (maxSizeFlag != 0 && trySizeList.get(i).width >= this.param.width && i > 0
                        || maxSizeFlag == 0 && trySizeList.get(i).width <= this.param.width && i > 0) {
                    if (Math.abs(trySizeList.get(i).width - this.param.width)
                            > Math.abs(this.param.width - trySizeList.get(i - 1).width)) {
                        this.param.width = trySizeList.get(i - 1).width;
                        this.param.height = trySizeList.get(i - 1).height;
                    } else {
                        this.param.width = trySizeList.get(i).width;
                        this.param.height = trySizeList.get(i).height;
                    }
                    break;
                } else {
                    if (i == trySizeList.size() - 1) {
                        this.param.width = trySizeList.get(i).width;
                        this.param.height = trySizeList.get(i).height;
                        break;
                    }
                }
            }
        } else if (trySizeList != null && trySizeList.size() == 1) {
            // A single supported size is used as is. A null or empty list leaves param unchanged.
            this.param.width = trySizeList.get(0).width;
            this.param.height = trySizeList.get(0).height;
        }

    }

}
