/*
 * Decodes H.265 in software through native methods and hands decoded frames to a DrawFrameTask
 * that draws them on a TextureView. createDecoder initialises the native decoder and starts the
 * draw task. push2Decode passes each frame to onFrame2, and renderSurfaceView takes a decoded
 * picture with its size, reports size changes to decoderCallback and queues the picture for
 * drawing. releaseDecoder undoes createDecoder, while destroy also disposes of the draw task for
 * good.
 */
package org.pjsip.decode.h265;

import android.util.Log;
import android.view.TextureView;

import org.pjsip.decode.DrawFrameTask;

import velvirio.cn.sc_base.log.SCLog;

public class H265SoftDecoder extends BaseH265Decoder {
    private static final String TAG = H265SoftDecoder.class.getName();

    private boolean createDecoder = false;
    private int hardDecodeWidth = 0, hardDecodeHeight = 0;
    private DrawFrameTask drawTask;
    private int decodeNum = -1;
    // 软解码 native 接口
    native int initDecoder(int width, int height);
    native int onFrame2(byte[] data, int len);
    native int deInitDecoder();

    // 有buffer回调通知
    public H265SoftDecoder(int decodeNum, TextureView textureView) {
        super(decodeNum, textureView);
        this.drawTask = new DrawFrameTask(textureView, 10);
        this.decodeNum = decodeNum;
    }

    // 无buffer回调通知
    public H265SoftDecoder(TextureView textureView) {
        super(textureView);
        this.drawTask = new DrawFrameTask(textureView, 10);
    }

    /**
     * Size changes are reported even before createDecoder has run. The picture itself is queued
     * only while the decoder is created and the draw task is running, and a false return from put
     * means the frame is dropped.
     */
    public void renderSurfaceView(byte[] result, int width, int height) {
        if (width != hardDecodeWidth || height != hardDecodeHeight) {
            hardDecodeWidth = width;
            hardDecodeHeight = height;
            // 有buffer回调
            if (decoderCallback != null) {
                decoderCallback.updatePicParam(decodeNum, hardDecodeWidth, hardDecodeHeight);
            }
        }
        if (createDecoder) {
            // 渲染
            if (drawTask != null && drawTask.isRunning()) {
                // 将缓冲区填充到绘制任务中
                if (!drawTask.put(result, width, height)) {
                    Log.e(TAG, "put buffer to draw error! frame queue is full");
                }
            }
        }
    }

    @Override
    protected void createDecoder(TextureView textureView) {
        errorCount.set(0);
        // 新建需要条件
        if (!createDecoder) {
            try {
                // 704x576 is the initial size given to the native decoder; actual sizes arrive
                // through renderSurfaceView. The flag stays false if init or start throws, so a
                // later call retries.
                this.initDecoder(704, 576);
                this.drawTask.setTextureView(textureView);
                this.drawTask.start();
                createDecoder = true;
            } catch (Exception e) {
                SCLog.e(TAG, "soft decoder create error!");
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
    }

    @Override
    protected void releaseDecoder() {
        // 销毁解码器
        if (createDecoder) {
            try {
                this.deInitDecoder();
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
            // The draw task is stopped even if deInitDecoder threw, and the flag is cleared so
            // createDecoder can start both again.
            this.drawTask.stop();
            createDecoder = false;
        }
    }

    @Override
    public boolean isDecoderCreate() {
        return createDecoder;
    }

    @Override
    public void stopRender() {
    }

    @Override
    public void destroy() {
        super.destroy();
        if (drawTask != null) {
            drawTask.destroy();
        }
        // After destroy the draw task is gone and is not rebuilt, so renderSurfaceView no longer
        // queues frames.
        drawTask = null;
    }

    @Override
    protected void push2Decode(byte[] data, int len) {
        // Each frame goes straight to native code, and its return value is ignored.
        this.onFrame2(data, len);
    }
}
