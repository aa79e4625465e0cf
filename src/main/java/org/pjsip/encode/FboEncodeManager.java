/*
 * Encodes video to H.264 with MediaCodec in asynchronous mode, taking frames from an input Surface
 * that the caller renders into. Each encoded buffer, plus the SPS/PPS, is handed out through
 * OnEncodeFrameCallback. The expected order is createMediaCodec (which builds the codec and the
 * Surface), getVideoEncodeSurface, startEncode, and finally stopEncode or releaseMediaCodec.
 * EncodeCallback copies output data out before returning buffers and restarts the codec when
 * errors pile up. updateEncodeSize, restartMediaCodec and the bitrate and key-frame requests all
 * act on the same mediaCodec and stored settings.
 */
package org.pjsip.encode;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.pjsip.gles.GLError;

import velvirio.cn.sc_base.log.SCLog;

public class FboEncodeManager {

    private static final String TAG = FboEncodeManager.class.getName();
    /**
     * Bitrate values are in units of 1024 bit/s; for example 512 becomes 524288 in KEY_BIT_RATE.
     */
    public static final int UNIT_KB = 1024;

    private String mimeType = MediaFormat.MIMETYPE_VIDEO_AVC; //使用H264
    private static final int I_FRAME_INTERVAL = 2;//s

    private MediaFormat mediaFormat;
    private MediaCodec mediaCodec;
    private Surface videoEncodeSurface;
    private Size encodeSize;
    private int bitrate;
    private int fps;
    private boolean encoding;
    private boolean bitrateModeCBR;

    /**
     * State used only by onError: the count of errors that each came within 60 s of the previous
     * one, and the time of the last error.
     */
    private AtomicInteger errorCount = new AtomicInteger(0);
    private AtomicLong lastErrorTime = new AtomicLong(0);

    private OnEncodeFrameCallback onEncodeFrameCallback;
    private OnCodecStartListener onCodecStartListener;

    public interface OnCodecStartListener {
        void onCodecStart();
    }

    public interface OnEncodeFrameCallback {
        // 编码后的数据
        void onEncodeBuffer(byte[] data);

        // 返回 sps、pps
        void onSpsPpsCreate(byte[] sps, byte[] pps);
    }

    private class EncodeCallback extends MediaCodec.Callback {

        @Override
        public void onInputBufferAvailable(MediaCodec mediaCodec, int i) {
        }

        @Override
        public void onOutputBufferAvailable(MediaCodec mediaCodec, int i, MediaCodec.BufferInfo bufferInfo) {
            GLError.glLogV(TAG, "onOutputBufferAvailable: index = " + i + ", offset=" + bufferInfo.offset
                    + ", size=" + bufferInfo.size);

            try {
                // 获取已经编码数据
                ByteBuffer outputBuffer = mediaCodec.getOutputBuffer(i);
                if (outputBuffer != null && bufferInfo.size > 0) {
                    // remaining() covers the output data from position to limit. It is copied into
                    // a new array because the buffer goes back to the codec on
                    // releaseOutputBuffer.
                    byte[] frameBuffer = new byte[outputBuffer.remaining()];
                    outputBuffer.get(frameBuffer);
                    handleEncodeFrame(frameBuffer);
                }
                // The buffer is released even when it is empty so the codec gets it back; an
                // exception here is only logged.
                mediaCodec.releaseOutputBuffer(i, true);
            } catch (Exception e) {
                Log.i(TAG, "onOutputBufferAvailable:" + Log.getStackTraceString(e));
            }
        }

        @Override
        public void onError(MediaCodec mediaCodec, MediaCodec.CodecException e) {
            SCLog.e(TAG, "MediaCodec.onError: " + e.toString());
            e.printStackTrace();
            // Errors 10 s apart raise the count each time, while a gap of 60 s or more resets it
            // to 0. A restart therefore needs 20 errors in a row, each within a minute of the one
            // before, and the count starts from 0 again after it.
            long currentTime = System.currentTimeMillis();
            long lastErrorTimeValue = lastErrorTime.get();
            if (currentTime - lastErrorTimeValue < 60 * 1000L) {
                errorCount.incrementAndGet();
            } else {
                errorCount.set(0);
            }
            lastErrorTime.set(currentTime);
            if (errorCount.get() >= 20) {
                try {
                    errorCount.set(0);
                    restartMediaCodec();
                } catch (Exception ex) {
                    SCLog.e(TAG, "error hard encode restart: " + ex.getMessage());
                    ex.printStackTrace();
                }
            }
        }

        @Override
        public void onOutputFormatChanged(MediaCodec mediaCodec, MediaFormat mediaFormat) {
            Log.e(TAG, "onOutputFormatChanged");
            try {
                // For H.264 the codec publishes the SPS as csd-0 and the PPS as csd-1; cloning the
                // backing arrays gives the callback its own copies.
                byte[] sps = mediaFormat.getByteBuffer("csd-0").array().clone();
                byte[] pps = mediaFormat.getByteBuffer("csd-1").array().clone();
                if (onEncodeFrameCallback != null) {
                    onEncodeFrameCallback.onSpsPpsCreate(sps, pps);
                }
            } catch (Exception e) {
                Log.e(TAG, "onOutputFormatChanged: " + Log.getStackTraceString(e));
            }

        }
    }

    /**
     * Only stores settings; no codec exists until createMediaCodec runs, and bitrateModeCBR starts
     * false, so createMediaCodec() without arguments configures VBR.
     */
    public FboEncodeManager(int degrees, Size encodeSize, int fps, int bitrate) {
        this.encodeSize = encodeSize;
        this.fps = fps;
        this.bitrate = bitrate;
    }

    public boolean updateEncodeSize(int degrees, Size encodeSize) {
        // 当手机采集分辨率变化，应该将原来的编码器全部销毁重新创建，
        // 若不销毁则会出现黑屏期间（surface销毁后，编码继续接受索引会抛出异常），
        // 应该即时停止编码、销毁编码器
        Size size;
        // ROTATION_0 and ROTATION_180 force portrait (shorter side first) and any other value
        // forces landscape. For example, 1280x720 with ROTATION_0 becomes 720x1280, and with
        // ROTATION_90 it stays 1280x720.
        if (degrees == Surface.ROTATION_0 || degrees == Surface.ROTATION_180) {
            if (encodeSize.getWidth() > encodeSize.getHeight()) {
                size = new Size(encodeSize.getHeight(), encodeSize.getWidth());
            } else {
                size = new Size(encodeSize.getWidth(), encodeSize.getHeight());
            }
        } else {
            if (encodeSize.getWidth() > encodeSize.getHeight()) {
                size = new Size(encodeSize.getWidth(), encodeSize.getHeight());
            } else {
                size = new Size(encodeSize.getHeight(), encodeSize.getWidth());
            }
        }
        // Only a changed size rebuilds the codec, keeping fps, bitrate and mode. The new codec is
        // not started and has a new input Surface, so a true result means the caller must fetch
        // the surface and call startEncode again.
        if (!size.equals(this.encodeSize)) {
            releaseMediaCodec();
            createMediaCodec(size, this.fps, this.bitrate, this.bitrateModeCBR);
            return true;
        }
        return false;
    }

    /**
     * Rebuilds with the last stored settings after a 100 ms pause, leaving the codec configured
     * but not started and with a new input Surface.
     */
    public void restartMediaCodec() {
        releaseMediaCodec();
        try {
            Thread.sleep(100);
        } catch (Exception e) {
            e.printStackTrace();
        }
        createMediaCodec();
    }

    public void createMediaCodec() {
        createMediaCodec(this.encodeSize, this.fps, this.bitrate, this.bitrateModeCBR);
    }

    public void createMediaCodec(Size encodeSize, int fps, int bitrate, boolean bitrateModeCBR) {
        encoding = false;
        try {

            // The Throwable is only built to log the call stack; nothing is thrown.
            Log.e(TAG, "createMediaCodec VideoManager startPreview width=" + encodeSize.getWidth() + ",h=" + encodeSize.getHeight() + "," + Log.getStackTraceString(new Throwable("xxx")));
            // 创建编码器
            mediaCodec = MediaCodec.createEncoderByType(mimeType);
            // 创建媒体格式
            mediaFormat = MediaFormat.createVideoFormat(mimeType, encodeSize.getWidth(), encodeSize.getHeight());
            // 设置帧率
            mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
            // 设置码流
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate * UNIT_KB);
            // 设置Gop(I帧间隔)
            mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);
            // 设置颜色格式
            mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, CodecCapabilities.COLOR_FormatSurface);
            // 设置BaseLine编码
            mediaFormat.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline);
            // KEY_LEVEL is set only from API 23 on, where the key exists; earlier versions leave
            // the level to the encoder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mediaFormat.setInteger(MediaFormat.KEY_LEVEL, MediaCodecInfo.CodecProfileLevel.AVCLevel13);
            }
            mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, bitrateModeCBR ? MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR : MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
            // 设置异步回调通知
            mediaCodec.setCallback(new EncodeCallback());
            // 配置编码器
            mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

            // 配置编码Surface
            videoEncodeSurface = mediaCodec.createInputSurface();

            // setCallback before configure puts the codec in asynchronous mode, and the input
            // surface is made after configure, as start requires. Settings are stored only after
            // all of this succeeds, so a failed create keeps the previous values for
            // restartMediaCodec and updateEncodeSize.
            this.encodeSize = encodeSize;
            this.fps = fps;
            this.bitrate = bitrate;
            this.bitrateModeCBR = bitrateModeCBR;

        } catch (Exception e) {
            Log.i(TAG, "createMediaCodec: " + Log.getStackTraceString(e));
            if (mediaCodec != null) {
                try {
                    mediaCodec.release();
                } catch (Exception ex) {
                    Log.i(TAG, "mediaCodec.release : " + ex.toString());
                }
            }
            mediaCodec = null;
            mediaFormat = null;
        }
    }

    public void startEncode() {
        try {
            // Fails if createMediaCodec did not produce a codec or the codec is already started.
            // The failure is only logged, and encoding and the listener are then skipped.
            mediaCodec.start();
            encoding = true;
            if (onCodecStartListener != null) {
                onCodecStartListener.onCodecStart();
            }
        } catch (Exception e) {
            Log.i(TAG, "startEncode: " + e.toString());
        }
    }

    public void stopEncode() {
        try {
            mediaCodec.stop();
        } catch (Exception e) {
            Log.i(TAG, "startEncode: " + e.toString());
        }
        encoding = false;
    }

    // 释放媒体编解码器资源
    public void releaseMediaCodec() {
        try {
            // The input surface is released before the codec, and encoding ends up false whichever
            // step fails.
            if (videoEncodeSurface != null) {
                videoEncodeSurface.release();
                videoEncodeSurface = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (mediaCodec != null) {
                try {
                    mediaCodec.stop();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                mediaCodec.release();
                mediaCodec = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        encoding = false;
    }

    public void release() {
        releaseMediaCodec();
    }

    public Size getEncodeSize() {
        return encodeSize;
    }

    public Surface getVideoEncodeSurface() {
        return videoEncodeSurface;
    }

    public boolean isCodecCreated() {
        return mediaCodec != null;
    }

    public void updateIKeyFrame() {
        Bundle params = new Bundle();
        params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
        // Needs a created codec; asks the encoder to emit a key frame as soon as possible.
        mediaCodec.setParameters(params);
    }

    public void updateBitRate(int divide) {
        if (mediaCodec != null) {
            // Divides the bitrate the codec was configured with, not the last one applied, so
            // calls do not compound. With 512, divide 2 sets 262144 every time, divide 1 restores
            // 524288, and 0 throws ArithmeticException.
            int curBitRate = mediaFormat.getInteger(MediaFormat.KEY_BIT_RATE);
            Bundle params = new Bundle();
            params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, curBitRate / divide);
            mediaCodec.setParameters(params);
        }
    }

    private void handleEncodeFrame(byte[] frameBuffer) {
        if (onEncodeFrameCallback != null) {
            onEncodeFrameCallback.onEncodeBuffer(frameBuffer);
        }
    }

    public void setOnCodecStartListener(OnCodecStartListener onCodecStartListener) {
        this.onCodecStartListener = onCodecStartListener;
    }

    public void setOnEncodeFrameCallback(OnEncodeFrameCallback onEncodeFrameCallback) {
        this.onEncodeFrameCallback = onEncodeFrameCallback;
    }
}
