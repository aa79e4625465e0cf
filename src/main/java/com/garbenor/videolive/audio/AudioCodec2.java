/*
 * Encodes audio frames to AAC (44100 Hz, mono, 24 kbps) on its own thread. It sends the codec's
 * output format and each encoded buffer to an AudioCodecListenner, and also to an EasyMuxer when
 * one is set. Producers call addAudio, which queues the caller's array with a microsecond
 * timestamp and wakes the thread through lock. run creates the codec on its first pass, retrying
 * if creation fails, then encodes queued frames one by one and waits on lock while the queue is
 * empty. exit sets the stop flag, wakes the thread and clears the queue; run then stops and
 * releases the codec itself.
 */
package com.garbenor.videolive.audio;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Log;

import com.garbenor.util.XbLog;
import com.garbenor.videolive.video.codec.EasyMuxer;
import com.tencent.qcloud.suixinbo.VedioLiveDebugLog;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Vector;

public class AudioCodec2 extends Thread {

	public static final String TAG = AudioCodec2.class.getSimpleName();
	public static final boolean DEBUG = true;
    // Parameters for the encoder
    private static final String MIME_TYPE = "audio/mp4a-latm";    // AAC
    private  long lasttime;
    AudioCodecListenner mCodecListenner;
    private final Object lock = new Object();
    /**
     * isExit ends run's loop. isStart tells run whether the codec is running, and run recreates
     * the codec whenever it is false.
     */
    private volatile boolean isExit = false;
    private volatile boolean isStart = false;
    EasyMuxer muxer;
    /**
     * Timeout in microseconds for each dequeueOutputBuffer call, which is 10 ms.
     */
    protected static final int TIMEOUT_USEC = 10000;	// 10[msec]
    private MediaCodecInfo audioCodecInfo;
    private MediaFormat audioFormat;
    private MediaCodec mMediaCodec;
    private MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

    public void setMuxer(EasyMuxer muxer) {
        this.muxer = muxer;


    }

    public void setAudioListenner(AudioCodecListenner listenner) {
        this.mCodecListenner = listenner;
    }

    /**
     * Returns the first encoder, in MediaCodecList order, that lists the MIME type (compared
     * ignoring case), or null when none does; decoders are skipped.
     */
    private static final MediaCodecInfo selectAudioCodec(final String mimeType) {
        if (DEBUG) Log.v(TAG, "selectAudioCodec:");
        // get the list of available codecs
        final int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            final MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder()) {    // skip decoder
                continue;
            }
            final String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (DEBUG) Log.i(TAG, "supportedType:" + codecInfo.getName() + ",MIME=" + types[j]);
                if (types[j].equalsIgnoreCase(mimeType)) {
                    return codecInfo;
                }
            }
        }
        return null;
    }

    /**
     * When no encoder is found this returns early, and audioFormat keeps its previous value, which
     * is null on the first start.
     */
    private void prepare() {
        audioCodecInfo = selectAudioCodec(MIME_TYPE);

        if (audioCodecInfo == null) {
            return;
        }

        audioFormat = MediaFormat.createAudioFormat(MIME_TYPE,   //mineType
               44100,                     //采样率
                1);                //声道数目
        audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, 24000);  //比特率
        audioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
        audioFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, 44100);
        audioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 6144);
    }

    /**
     * Called from run, so the codec is created and the urgent-audio priority is set on the
     * encoding thread itself. isStart is set last, so run encodes only after start has returned.
     */
    private void startMediaCodec() throws IOException {
        prepare();
        mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mMediaCodec.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mMediaCodec.start();
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        isStart = true;

    }

    protected void clear() {
        frameBytes.clear();
        byteArrayWrapterPool.clear();
    }

    private void stopMediaCodec() {
        if (mMediaCodec != null) {
            mMediaCodec.stop();
            mMediaCodec.release();
            mMediaCodec = null;
        }
        isStart = false;
    }

    /**
     * Notifying while holding lock wakes run if it is waiting on an empty queue, so it sees isExit
     * and leaves the loop; frames still queued are discarded by clear.
     */
    public void exit() {
        isExit = true;
        synchronized (lock) {
            lock.notify();
        }
        clear();
    }

    @Override
    public void run() {
        // On the first pass isStart is false, so the codec is created here; after an IOException
        // isStart stays false and the next pass tries again.
        while (!isExit) {
            if (isStart) {
                if (frameBytes.isEmpty()) {
                    synchronized (lock) {
                        try {
                            // Sleeps until addAudio or exit calls notify on lock.
                            if (frameBytes.isEmpty() && !isExit) {
                                lock.wait();
                            }
                        } catch (InterruptedException e) {
                        }
                    }

                } else {

                    ByteArrayWrapper wrapper = null;
                    synchronized (frameBytes) {
                        if (!frameBytes.isEmpty()) {
                            wrapper = frameBytes.remove(0);
                        }
                    }
                    if (wrapper == null) {
                        continue;
                    }
                    try {
                        // An exception from encode, such as a decreasing timestamp, is written
                        // with its cause chain to the debug log, and the loop moves on to the next
                        // frame; the wrapper is recycled either way.
                        encode(wrapper.buffer, wrapper.length, wrapper.pts);
                    } catch (Exception e) {
                        StringWriter sw = new StringWriter();
                        PrintWriter pw = new PrintWriter(sw);
                        e.printStackTrace(pw);
                        for (Throwable cause = e.getCause(); cause != null; cause = cause.getCause()) {
                            cause.printStackTrace(pw);
                        }

                        pw.close();

                        VedioLiveDebugLog.write("SendInterPhoneVoice audio:" + sw.toString());
                        e.printStackTrace();
                    }
                    byteArrayWrapterPool.recycle(wrapper);
                }
            } else {
                stopMediaCodec();
                try {
                    startMediaCodec();
                } catch (IOException e) {
                    e.printStackTrace();
                    isStart = false;
                }
            }

        }

        try {
            encode(null, 0, -1L);
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopMediaCodec();
    }

    Vector<ByteArrayWrapper> frameBytes = new Vector<>();
    ObjectPool<ByteArrayWrapper> byteArrayWrapterPool = new ObjectPool<ByteArrayWrapper>(5) {
        @Override
        protected ByteArrayWrapper createT() {
            return new ByteArrayWrapper();
        }
    };


    /**
     * The frame is queued by reference, not copied, so the caller must leave data unchanged until
     * it is encoded. Once 30 frames are queued, new frames are dropped rather than the oldest.
     */
    public void addAudio(byte[] data, int length) {
        if (isExit) {
            return;
        }

        if (frameBytes != null && frameBytes.size() < 30) {
            ByteArrayWrapper wrapper = byteArrayWrapterPool.get();
            wrapper.buffer = data;
            wrapper.length = length;
            wrapper.pts = System.nanoTime() / 1000L;
            frameBytes.add(wrapper);
            synchronized (lock) {
                lock.notify();
            }

        } else {
            // queue is full: drop the frame
            ByteArrayWrapper wrapper = byteArrayWrapterPool.get();
            wrapper.buffer = data;
            // The dropped frame still goes through recycle so that any recycle callback receives
            // its array; this class sets none, so only the holder is pooled.
            byteArrayWrapterPool.recycle(wrapper);
        }
    }


    /**
     * Blocks for a free input buffer and queues one frame, or an end-of-stream marker when pts is
     * -1. It then drains every output buffer that becomes ready, waiting up to 10 ms on each try.
     */
    private void encode(byte[] data, int length, long pts) {

        XbLog.d(TAG, "encode");
        if (isExit && pts != -1) {
            return;
        }
        final int index = mMediaCodec.dequeueInputBuffer(-1);
        if (index >= 0) {
            final ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();
            ByteBuffer[] outputBuffers = mMediaCodec.getOutputBuffers();

            final ByteBuffer inputBuffer = inputBuffers[index];
            inputBuffer.clear();


            // A null array is replaced by one zero byte so that put has something to copy; the
            // end-of-stream path still queues a size of 0.
            inputBuffer.put(data == null ? new byte[1] : data, 0, data != null ? length : 1);


            // Timestamps must not go backwards: a pts of 5000 after 6000 throws, and run logs the
            // exception.
            if (pts != -1) {
                if (pts < lasttime) {
                    throw new RuntimeException("presentationTimeUs < lasttime");
                }
                lasttime = pts;
                mMediaCodec.queueInputBuffer(index, 0, length, pts, 0);
            } else {

                mMediaCodec.queueInputBuffer(index, 0, 0, pts, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                VedioLiveDebugLog.write("BUFFER_FLAG_END_OF_STREAM 1");


            }

            int outputBufferIndex = mMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
            // Each pass handles the current result and then fetches the next; the loop stops as
            // soon as a fetch returns try-again-later.
            do {
                if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {

                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputBuffers = mMediaCodec.getOutputBuffers();
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // this status indicate the output format of codec is changed
                    // this should come only once before actual encoded data
                    final MediaFormat format = mMediaCodec.getOutputFormat();
                    if (mCodecListenner != null) {
                        mCodecListenner.addTrack(format);
                    }
                    if (muxer != null) {
                        // The format goes to both the listener and the muxer, so each can add its
                        // audio track before the first encoded buffer arrives.
                        muxer.addTrack(format, false);
                    }
                } else if (outputBufferIndex >= 0) {

                    final ByteBuffer encoderOutputBuffer = outputBuffers[outputBufferIndex];

                    if (encoderOutputBuffer == null) {
                        throw new RuntimeException("encoderOutputBuffer " + encoderOutputBuffer
                                + " was null");
                    }

                    if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        // codec config data is not passed on
                        mBufferInfo.size = 0;
                    }

                    if (mBufferInfo.size != 0) {
                        // Position and limit mark the valid bytes for both consumers; the buffer
                        // is released right afterwards, which is why the listener contract
                        // requires copying.
                        encoderOutputBuffer.position(mBufferInfo.offset);
                        encoderOutputBuffer.limit(mBufferInfo.offset + mBufferInfo.size);
                        if (mCodecListenner != null) {
                            mCodecListenner.pumpStream(encoderOutputBuffer, mBufferInfo);
                        }
                        if (muxer != null) {
                            muxer.pumpStream(encoderOutputBuffer, mBufferInfo, false);
                        }

                    }
                    mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);

                }
                outputBufferIndex = mMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
            } while (outputBufferIndex != MediaCodec.INFO_TRY_AGAIN_LATER);
        } else {
            throw new RuntimeException("encodeFrame dequeueInputBuffer no use");
        }
    }

    /**
     * Holds one queued frame: the data array, how many of its bytes are valid, and the capture
     * time in microseconds.
     */
    public static class ByteArrayWrapper {
        int type;
        long pts;
        byte[] buffer;
        int length;
        int cameraid;
    }

    /**
     * Keeps at most mPoolSize spare holders. get takes the oldest spare or creates one with
     * createT. The methods are synchronized so the producer and encoding threads can share one
     * pool.
     */
    public static abstract class ObjectPool<T extends ByteArrayWrapper> {

        public void setRecyle(byteArrayRecycle recyle) {
            this.recyle = recyle;
        }

        private byteArrayRecycle recyle;


        private LinkedList<T> mList;
        protected int mPoolSize;

        public ObjectPool(int n) {
            mPoolSize = n;
            mList = new LinkedList<T>();
        }

        protected abstract T createT();

        public synchronized T get() {
            return mList.size() > 0 ? mList.remove(0) : createT();
        }

        /**
         * Any recycle callback receives the frame's array first. The holder is then reset and kept
         * only while the pool has fewer than mPoolSize spares; with size 5 and five spares, a
         * sixth holder is not kept.
         */
        public synchronized void recycle(T e) {
            if (recyle != null && e.buffer != null) {
                recyle.recyclebyte(e.buffer);
            }
            if (canRecycle()) {
                e.buffer = null;
                e.length = 0;
                e.pts = 0;
                mList.add(e);
            }
        }

        public interface byteArrayRecycle {
            public void recyclebyte(byte[] data);
        }

        public synchronized boolean canRecycle() {
            return mList.size() < mPoolSize;
        }

        public synchronized void clear() {
            // Drops only the spare holders; holders still in use are unaffected.
            mList.clear();
        }
    }

}
