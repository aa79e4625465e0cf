/*
 * Takes encoded H.264 buffers from any thread, queues each on a dedicated HandlerThread and there
 * emits them in order to the listener, sending the stored SPS and then PPS ahead of every I-frame.
 * Each emitted chunk is also written to a ByteRecorder when one was started. onSpsPpsCreate
 * supplies the parameter sets; destroy stops recording and the thread.
 */
package org.pjsip.socket;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import cn.jaldevel.utils.ByteRecorder;

import java.io.IOException;

import org.pjsip.gles.CatchRunnable;

public class NakedStreamPacketizer implements Packetizer {

    private static final int I_FRAME_NALU_TYPE = 5;
    private final HandlerThread packageThread;
    private byte[] encodeSps;
    private byte[] encodePps;
    private Handler packageHandler;
    private OnNakedStreamListener onNakedStreamListener;
    private ByteRecorder videoRecorder;

    /**
     * If the recorder cannot be created, the IOException is printed and chunks are still emitted
     * without recording.
     */
    public NakedStreamPacketizer(Context context, OnNakedStreamListener onNakedStreamListener) {
        this.onNakedStreamListener = onNakedStreamListener;
        packageThread = new HandlerThread("FboEncodeManager-RTP-Package");
        packageThread.start();
        packageHandler = new Handler(packageThread.getLooper());

        if (videoRecorder == null) {//录制编码后的H264
            try {
                videoRecorder = new ByteRecorder(context, "encode_video_recode", "h264");
                videoRecorder.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void destroy() {
        // Cleared under the same lock sendNakedStreamPacket uses, so a chunk in flight is either
        // fully written or not written at all.
        synchronized (this) {
            if (videoRecorder != null) {
                videoRecorder.stop();
                videoRecorder = null;
            }
        }
        // After this onEncodeBuffer must not be called, as packageHandler is null; quit also drops
        // frames still queued.
        packageHandler = null;
        packageThread.quit();
        try {
            packageThread.join(50);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run before the first I-frame is packaged, since packetizer then reads the length of
     * both arrays.
     */
    @Override
    public void onSpsPpsCreate(byte[] sps, byte[] pps) {
        encodeSps = sps;
        encodePps = pps;
    }

    @Override
    public void onEncodeBuffer(byte[] buffer) {
        packageHandler.post(new EncodeFramePackageRunnable(buffer));
    }

    private class EncodeFramePackageRunnable extends CatchRunnable {

        private final byte[] buffer;

        public EncodeFramePackageRunnable(byte[] buffer) {
            super("handleEncodeFrame");
            this.buffer = buffer;
        }

        @Override
        public void executeTask() {
            packetizer(buffer);
        }
    }

    /**
     * Empty buffers are skipped. Example: 00 00 00 01 65 gives 0x65 & 0x1F = 5, so SPS, PPS and
     * then the frame are emitted.
     */
    private void packetizer(byte[] encodeData) {
        if (encodeData.length == 0) return;

        byte frameNalUType = getFrameNalUType(encodeData);
        Log.d("TestEncode", "TestEncode frameNalUType=" + frameNalUType + "  ,length=" + encodeData.length);
        if (frameNalUType == I_FRAME_NALU_TYPE) {
            sendNakedStreamPacket(encodeSps);
            sendNakedStreamPacket(encodePps);
            Log.e("TestEncode", "TestEncode encodeSps=" + encodeSps.length + "  ,encodePps=" + encodePps.length);
        }
        sendNakedStreamPacket(encodeData);
    }


    /**
     * Takes the NAL type from the low five bits of the byte after a 4- or 3-byte start code, else
     * of byte 0. A buffer starting with zero bytes needs at least four bytes, read before the
     * length checks.
     */
    private byte getFrameNalUType(byte[] encodeData) {
        byte frameNalUType;
        if (encodeData[0] == 0 && encodeData[1] == 0 && encodeData[2] == 0
                && encodeData[3] == 1 && encodeData.length > 4) {
            frameNalUType = (byte) (encodeData[4] & 0x1F);
        } else if (encodeData[0] == 0 && encodeData[1] == 0 && encodeData[2] == 1
                && encodeData.length > 3) {
            frameNalUType = (byte) (encodeData[3] & 0x1F);
        } else {
            frameNalUType = (byte) (encodeData[0] & 0x1F);
        }
        return frameNalUType;
    }

    private void sendNakedStreamPacket(byte[] data) {
        synchronized (this) {
            if (videoRecorder != null) {
                videoRecorder.writeData(data, data.length);
            }
        }
        if (onNakedStreamListener != null)
            onNakedStreamListener.onNakedStreamPacketComplete(data);
    }

    public interface OnNakedStreamListener {

        /**
         * 裸流封装完成
         */
        void onNakedStreamPacketComplete(byte[] packet);

    }
}
