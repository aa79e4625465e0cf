/*
 * The H.264 encoder of SCCamera: NV21 preview frames go into a MediaCodec (as NV12), and its
 * output is packed into RTP and handed to the camera's push(), which sends it. encodedFrameCount is
 * the camera's count of frames waiting for the encoder; isFull tells that the codec refused the
 * last frame because all its input buffers were busy.
 */
package org.pjsip.encode;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import java.nio.ByteBuffer;

import org.pjsip.camera.SCCamera;
import org.pjsip.socket.RtpPacketizer;

public class EncodeManager {
    private static final String TAG = "EncodeManager";

    public int encodedFrameCount = 0;

    private final int width;
    private final int height;
    private MediaCodec codec;
    private final RtpPacketizer packetizer;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private volatile boolean full;
    private long frameIndex;
    private final int fps;

    public EncodeManager(int width, int height, int fps, int bitrate, int format, final SCCamera camera) {
        this.width = width;
        this.height = height;
        this.fps = Math.max(1, fps);
        packetizer = new RtpPacketizer(data -> camera.push(data, data.length));
        try {
            MediaFormat mf = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            mf.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            mf.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
            mf.setInteger(MediaFormat.KEY_FRAME_RATE, this.fps);
            mf.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            codec.configure(mf, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
        } catch (Exception e) {
            Log.e(TAG, "create encoder: " + e);
            codec = null;
        }
    }

    public boolean isFull() {
        return full;
    }

    /** Encodes one NV21 frame of width x height. */
    public synchronized void offerEncode(byte[] nv21) {
        if (codec == null) {
            return;
        }
        int index = codec.dequeueInputBuffer(10000);
        full = index < 0;
        if (index >= 0) {
            ByteBuffer input = codec.getInputBuffer(index);
            input.clear();
            input.put(toNv12(nv21));
            codec.queueInputBuffer(index, 0, nv21.length, frameIndex++ * 1000000L / fps, 0);
        }
        drain();
    }

    private void drain() {
        int index;
        while ((index = codec.dequeueOutputBuffer(info, 0)) >= 0) {
            ByteBuffer output = codec.getOutputBuffer(index);
            byte[] data = new byte[info.size];
            output.position(info.offset);
            output.get(data);
            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                java.util.List<byte[]> units = splitConfig(data);
                if (units.size() >= 2) {
                    packetizer.onSpsPpsCreate(units.get(0), units.get(1));
                }
            } else {
                packetizer.onEncodeBuffer(data);
            }
            codec.releaseOutputBuffer(index, false);
        }
    }

    private static java.util.List<byte[]> splitConfig(byte[] data) {
        java.util.List<byte[]> units = new java.util.ArrayList<>();
        int start = -1;
        for (int i = 0; i + 3 < data.length; i++) {
            if (data[i] == 0 && data[i + 1] == 0 && data[i + 2] == 0 && data[i + 3] == 1) {
                if (start >= 0) {
                    units.add(java.util.Arrays.copyOfRange(data, start, i));
                }
                start = i;
            }
        }
        if (start >= 0) {
            units.add(java.util.Arrays.copyOfRange(data, start, data.length));
        }
        return units;
    }

    /** NV21 (V before U) to NV12 (U before V). */
    private byte[] toNv12(byte[] nv21) {
        byte[] nv12 = nv21.clone();
        int frame = width * height;
        for (int i = frame; i + 1 < nv21.length; i += 2) {
            nv12[i] = nv21[i + 1];
            nv12[i + 1] = nv21[i];
        }
        return nv12;
    }

    public synchronized void destroy() {
        if (codec != null) {
            try {
                codec.stop();
            } catch (Exception e) {
                Log.w(TAG, "stop: " + e);
            }
            codec.release();
            codec = null;
        }
        packetizer.destroy();
    }
}
