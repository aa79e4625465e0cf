/*
 * Encodes raw audio chunks to AAC-LC with a MediaCodec encoder, taking one input chunk and
 * draining at most one output buffer per call. startMediaCodec must run before encoder: it
 * creates, configures and starts the codec. Below API 21 it also caches the buffer arrays that
 * encoder indexes into. Encoded buffers and output-format changes go to the single registered
 * AudioCodecFrameListener, and release stops and frees the codec.
 */
package com.garbenor.voice.audio;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class AudioCodec implements Encoder {

    final static String Tag = "AudioEncoder";

    MediaCodec mMediaCodec;
    /**
     * Passed as the codec's maximum input size: 4 * 480 = 1920 bytes. Each chunk passed to encoder
     * must be no larger, or the put into the input buffer overflows.
     */
    int mBufferSize = 4 * 480;
    ByteBuffer[] mInputBuffers;
    ByteBuffer[] mOutputBuffers;
    /**
     * Reused for every output dequeue, and the listener receives this same object, so its values
     * hold only during the callback.
     */
    MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

    public void start(AudioConfig audioConfig) throws IOException {
        start(audioConfig.bitRate, audioConfig.sampleRate);
    }

    /**
     * @param bitRate      码率，比特率。
     * @param sampleRate   表示声音采样率，
     * @throws IOException
     */
    @SuppressWarnings("deprecation")
    public void start(int bitRate, int sampleRate) throws IOException {
        startMediaCodec(bitRate, sampleRate);
    }

    public static boolean isMinSdk(int sdk) {
        return Build.VERSION.SDK_INT >= sdk;
    }


    @Override
    public void encoder(byte[] data, int offsetInBytes, int sizeInBytes) {
        // Waits up to 1000 microseconds for a free input buffer. If none is free, the chunk is
        // skipped and only the output side runs.
        int inputBufferIndex = mMediaCodec.dequeueInputBuffer(1000);
        if (inputBufferIndex >= 0) {
            ByteBuffer inputBuffer = null;
            if (isMinSdk(21)) {
                inputBuffer = mMediaCodec.getInputBuffer(inputBufferIndex);
            } else {
                inputBuffer = mInputBuffers[inputBufferIndex];
            }
            inputBuffer.clear();

            inputBuffer.put(data, offsetInBytes, sizeInBytes);

            // Presentation time in microseconds, taken from the monotonic clock at the moment of
            // queuing rather than from a sample count.
            long pts = System.nanoTime() / 1000;
            // the data was copied to the start of the cleared buffer
            mMediaCodec.queueInputBuffer(inputBufferIndex, 0,
                    sizeInBytes, pts, 0);
        }

        // 输出
        int index = mMediaCodec.dequeueOutputBuffer(mBufferInfo, 10000);
        // Only one output buffer is drained per call, after waiting up to 10 ms. Negative indexes
        // are status codes handled in the branches below.
        if (index >= 0) {
            // A buffer whose flags are exactly codec-config ends the call without reaching the
            // listener.
            if (mBufferInfo.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                mMediaCodec.releaseOutputBuffer(index, false);
                return;
            }
            ByteBuffer outputBuffer = null;
            if (isMinSdk(21)) {
                outputBuffer = mMediaCodec.getOutputBuffer(index);
            } else {
                outputBuffer = mOutputBuffers[index];
            }
            if (mAudioCodecFrameListener != null) {
                mAudioCodecFrameListener.onAudioCodecFrame(outputBuffer,mBufferInfo);
            }
            // Returned to the codec right after the callback, so the listener must copy any bytes
            // it needs before returning.
            mMediaCodec.releaseOutputBuffer(index, false);
        } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            // Refreshes the array used below API 21; newer levels fetch each buffer through
            // getOutputBuffer instead.
            mOutputBuffers = mMediaCodec.getOutputBuffers();
        } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            Log.i(Tag, "output format changed...");
            MediaFormat format = mMediaCodec.getOutputFormat();
            if (mAudioCodecFrameListener != null) {
                mAudioCodecFrameListener.onAudioCodecFormatChanged(format);
            }
        } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {

        } else {
            Log.i(Tag, "index:" + index);
        }
    }

    @SuppressWarnings("deprecation")
    public void startMediaCodec(int bitRate, int sampleRate) throws IOException {
        String mMime = "audio/mp4a-latm";
        // Throws IOException if no encoder for this MIME type can be created, and the exception
        // passes out of start.
        mMediaCodec = MediaCodec.createEncoderByType(mMime);// 音频编码为aac
        MediaFormat mMediaFormat = new MediaFormat();
        mMediaFormat.setString(MediaFormat.KEY_MIME, mMime);
        mMediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        mMediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);// 1单声道
        mMediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);// 采样率
        mMediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,
                MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        mMediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, mBufferSize);
        mMediaCodec.configure(mMediaFormat, null, null,
                MediaCodec.CONFIGURE_FLAG_ENCODE);
        mMediaCodec.start();
        // before API 21 the buffers are only reachable through these arrays
        if (!isMinSdk(21)) {
            mInputBuffers = mMediaCodec.getInputBuffers();
            mOutputBuffers = mMediaCodec.getOutputBuffers();
        }
    }

    public void stopMediaCodec() {
        // Requires a started codec: mMediaCodec must be set, and stop throws on a codec that is
        // not running.
        mMediaCodec.stop();
        mMediaCodec.release();
    }

    public void release() {
        if (mMediaCodec != null) {
            try {
                // stop can throw if the codec was never started or is already stopped. The
                // exception is printed so that release still runs.
                mMediaCodec.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mMediaCodec.release();
        }
    }

    AudioCodecFrameListener mAudioCodecFrameListener;

    /**
     * Returns this for chaining. The field is read on every encoder call, so the listener can be
     * set before or after start.
     */
    public AudioCodec setAudioCodecFrameListener(AudioCodecFrameListener listener) {
        mAudioCodecFrameListener = listener;
        return this;
    }

    /**
     * Receives encoded frames and format changes on whatever thread calls encoder.
     */
    public interface AudioCodecFrameListener {
        void onAudioCodecFrame(ByteBuffer outputBuffer, MediaCodec.BufferInfo bufferInfo);

        void onAudioCodecFormatChanged(MediaFormat format);
    }
}
