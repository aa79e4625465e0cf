/*
 * Decodes an H.265 stream in hardware with MediaCodec and draws each frame straight onto the
 * SurfaceTexture of a TextureView. createDecoder binds a codec to the view's current
 * SurfaceTexture and rebuilds it when that texture changes. releaseDecoder tears the codec down.
 * push2Decode feeds one frame, drains every ready output buffer to the surface and reports
 * picture-size changes through decoderCallback. The mediaCodec, surfaceTexture and createDecoder
 * fields together form the state that isDecoderCreate checks, and failures in push2Decode build up
 * in errorCount until resetDecode runs.
 */
package org.pjsip.decode.h265;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import java.nio.ByteBuffer;

import velvirio.cn.sc_base.log.SCLog;

public class H265HardDecoder extends BaseH265Decoder {
    private static final String TAG = H265HardDecoder.class.getName();

    /**
     * Number of failed push2Decode calls after which the decoder is reset; createDecoder clears
     * the count.
     */
    private static final int ERROR_COUNT_LIMIT = 20;

    private MediaCodec mediaCodec;
    private Surface surface;
    /**
     * Last picture size read from the codec's output format; starting at 0 makes the first
     * successful read count as a change, so decoderCallback always hears it.
     */
    private int hardDecodeWidth = 0, hardDecodeHeight = 0;
    private boolean render;
    /**
     * Channel number passed back in updatePicParam; it is -1 when the object is built with the
     * constructor that takes no buffer callback.
     */
    private int decodeNum;

    // 有buffer回调通知
    public H265HardDecoder(int decodeNum, TextureView textureView) {
        super(decodeNum, textureView);
        this.decodeNum = decodeNum;
    }

    // 无buffer回调通知
    public H265HardDecoder(TextureView textureView) {
        super(textureView);
        this.decodeNum = -1;
    }

    @Override
    protected void createDecoder(TextureView textureView) {
        Log.i(TAG, "createDecoder");
        errorCount.set(0);
        // A codec configured with a Surface stays tied to it, so if the view now holds a different
        // SurfaceTexture the old codec is released and the block below builds a new one; with the
        // same texture an existing codec is kept as is.
        if (surfaceTexture != null && textureView != null) {
            // 更换了SurfaceTexture 必须重新创建解码器，当前解码器已与原SurfaceTexture绑定
            if (surfaceTexture != textureView.getSurfaceTexture()) {
                // 销毁解码器
                if (mediaCodec != null) {
                    try {
                        mediaCodec.release();
                        mediaCodec = null;
                    } catch (Exception e) {
                        Log.d(TAG, Log.getStackTraceString(e));
                    }
                }
                releaseSurface();
                surfaceTexture = null;
                mediaCodec = null;
            }
        }

        // 新建需要条件
        if (mediaCodec == null) {// 开始启动为null 或者 销毁后
            if (textureView != null) {
                SurfaceTexture texture = textureView.getSurfaceTexture();
                if (texture != null) {

                    try {
                        // 1.创建解码器
                        mediaCodec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_HEVC);
                        // 1280x720, 1,024,000 bps and 20 fps are only the configure-time format;
                        // the real picture size is read back from getOutputFormat in push2Decode.
                        MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_HEVC, 1280, 720);
                        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 1024 * 1000);
                        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 20);
                        surfaceTexture = textureView.getSurfaceTexture();
                        // 2.配置
                        surface = new Surface(surfaceTexture);
                        mediaCodec.configure(mediaFormat, surface, null, 0);
                        // 3.启动
                        mediaCodec.start();
                        createDecoder = true;
                    } catch (Exception e) {
                        // The half-built codec is released and set to null, so isDecoderCreate
                        // reports false and the next createDecoder call tries again.
                        SCLog.e(TAG, "hard decoder create error!");
                        Log.e(TAG, Log.getStackTraceString(e));
                        if (mediaCodec != null) {
                            try {
                                mediaCodec.release();
                            } catch (Exception ex) {
                                Log.d(TAG, "mediaCodec start error! then release error!");
                            }
                            mediaCodec = null;
                            releaseSurface();
                        }
                    }
                }
            }
        }
        Log.i(TAG, "createDecoder :" + createDecoder);
    }

    @Override
    protected void releaseDecoder() {
        Log.i(TAG, "releaseDecoder");
        // 销毁解码器
        if (mediaCodec != null) {
            try {
                mediaCodec.release();
            } catch (Exception e) {
                Log.d(TAG, Log.getStackTraceString(e));
            }
        }
        releaseSurface();
        surfaceTexture = null;
        mediaCodec = null;
        createDecoder = false;
    }

    private void releaseSurface() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    @Override
    public boolean isDecoderCreate() {
        // True only when a codec exists, it is bound to a texture, and a create has succeeded.
        return mediaCodec != null && surfaceTexture != null && createDecoder;
    }

    @Override
    public void stopRender() {
        render = false;
    }

    @Override
    protected synchronized void push2Decode(byte[] data, int len) {
        try {
            // Waits at most 5 microseconds for an input slot; if none is free (negative index) the
            // frame is dropped rather than blocking. Every frame is queued with the same
            // presentation time of 10000 µs.
            int inputBufferIndex = mediaCodec.dequeueInputBuffer(5);
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = mediaCodec.getInputBuffer(inputBufferIndex);
                if (inputBuffer != null) {
                    if (len > 0) {
                        inputBuffer.clear();
                        inputBuffer.put(data, 0, len);
                        mediaCodec.queueInputBuffer(inputBufferIndex, 0, len, 10 * 1000, 0);
                    }
                }
            }

            Log.w(TAG, "Decoder hard decode: inputBufferIndex=" + inputBufferIndex);
            // Output is drained only after a frame was queued: each pass takes any ready buffer
            // with a 1 µs wait and releases it with render=true so it is drawn. The loop stops at
            // the first negative index.
            if (len > 0 && inputBufferIndex >= 0) {
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                int outputBufferIndex;
                do {
                    outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 1);
                    if (outputBufferIndex >= 0) {
                        mediaCodec.releaseOutputBuffer(outputBufferIndex, true);
                    }
                } while (outputBufferIndex >= 0);
            }

            // The size is read after every frame, so a stream change from 1280x720 to 1920x1080
            // updates hardDecodeWidth/Height once and notifies the callback with decodeNum.
            MediaFormat codecFormat = mediaCodec.getOutputFormat();
            int width = codecFormat.getInteger(MediaFormat.KEY_WIDTH);
            int height = codecFormat.getInteger(MediaFormat.KEY_HEIGHT);
            if (width != hardDecodeWidth || height != hardDecodeHeight) {
                hardDecodeWidth = width;
                hardDecodeHeight = height;
                // 有buffer回调
                if (decoderCallback != null) {
                    decoderCallback.updatePicParam(decodeNum, hardDecodeWidth, hardDecodeHeight);
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "error hard decode len[" + len + "] " + Log.getStackTraceString(e));
            SCLog.e(TAG, "error hard decode: " + e.toString());
            // Errors are not counted when there is no view. Otherwise the 20th error since the
            // last reset or create clears the counter and calls resetDecode.
            if (textureView == null) {
                return;
            }
            int errorCountValue = errorCount.incrementAndGet();
            if (errorCountValue >= ERROR_COUNT_LIMIT) {
                try {
                    errorCount.set(0);
                    resetDecode();
                } catch (Exception ex) {
                    Log.e(TAG, Log.getStackTraceString(ex));
                    SCLog.e(TAG, "error hard decode resetDecode: " + ex.toString());
                }
            }
        }
    }
}
