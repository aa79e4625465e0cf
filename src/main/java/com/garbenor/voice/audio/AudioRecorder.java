/*
 * Captures PCM from AudioRecord on a dedicated audio-priority thread and passes each chunk, in
 * order, to the AudioProcessors, the volume callback and the AudioFrameListener. The thread builds
 * and tears down the AudioRecord and calls init and release on every processor, so a processor
 * lives for one recording. mReadThread marks the recorder busy: it is set on start and cleared
 * only by the thread as it exits. Start and end notifications run on the caller's thread; volume
 * and error notifications run on the read thread.
 */
package com.garbenor.voice.audio;

import android.media.AudioRecord;
import android.util.Log;

import com.garbenor.utils.VolumeUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class AudioRecorder implements Recorder {

    private static final String Tag = "AudioRecoder";

    private Thread mReadThread;

    /**
     * Bytes requested per read, 4 * 480 = 1920 by default. Each chunk handed on is at most this
     * long and must fit what processors accept, such as AudioCodec's 1920-byte input limit.
     */
    private int mReadBufferSize = 4 * 480;
    /**
     * Loop flag. startAudioThread sets it true before starting the read thread, and stopAudioThread
     * sets it false to end the loop after the current read.
     */
    volatile boolean mRuning;

    ByteOrder order = ByteOrder.BIG_ENDIAN;

    AudioConfig mAudioConfig;

    public AudioRecorder(AudioConfig audioConfig) {
        mAudioConfig = audioConfig;
    }

    public AudioRecorder setAudioConfig(AudioConfig audioConfig) {
        mAudioConfig = audioConfig;
        return this;
    }

    public AudioRecorder setAudioFrameListener(AudioFrameListener mAudioFrameListener) {
        this.mAudioFrameListener = mAudioFrameListener;
        return this;
    }

    public AudioRecorder order(ByteOrder byteOrder) {
        order = byteOrder;
        return this;
    }

    public boolean isOrder(ByteOrder byteOrder) {
        return order.equals(byteOrder);
    }

    public AudioConfig getAudioConfig() {
        return mAudioConfig;
    }

    @Override
    public void startRecord() throws Exception {
        startAudioThread();
        // Fires as soon as the thread is started, which may be before the AudioRecord exists or
        // recording has begun.
        onRecordStart();
    }

    @Override
    public void stopRecord() {
        stopAudioThread();
        // Runs after the join, so listeners see the end only once the AudioRecord and all
        // processors are released.
        onRecordEnd();
    }

    @Override
    public void release() {
        if (isAudioRecording()) {
            stopRecord();
        }
        if (mRecoderListeners != null) {
            mRecoderListeners.clear();
        }
        if(mAudioProcessors != null){
            mAudioProcessors.clear();
        }
    }

    public boolean isAudioRecording() {
        // True from startAudioThread until the read thread's finally block finishes, including the
        // time before the thread begins reading.
        return mReadThread != null;
    }

    public AudioRecorder setReadBufferSize(int bufSize) {
        mReadBufferSize = bufSize;
        return this;
    }

    private void startAudioThread() throws Exception {
        // A second start while a thread exists fails instead of opening another AudioRecord.
        if (mReadThread != null) {
            throw new Exception("recoder busy now");
        }
        mReadThread = new Thread(new Runnable() {

            @Override
            public void run() {
                android.os.Process
                        .setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
                int minBufferSize = AudioRecord.getMinBufferSize(
                        mAudioConfig.sampleRate, mAudioConfig.channelConfig,
                        mAudioConfig.audioFormat);
                AudioRecord mAudioRecord = null;
                try {
                // The record buffer is twice the device minimum for this sample rate, channel
                // config and format.
                mAudioRecord = new AudioRecord(
                        mAudioConfig.audioSource, mAudioConfig.sampleRate,
                        mAudioConfig.channelConfig, mAudioConfig.audioFormat,
                        2 * minBufferSize);
                mAudioRecord.startRecording();
                if (mAudioProcessors != null) {
                    for (AudioProcessor p : mAudioProcessors) {
                        // Processors are initialised here on the read thread after recording
                        // starts, so each processor's init and processData share one thread.
                        p.init(AudioRecorder.this);
                    }
                }
                ByteBuffer bb = ByteBuffer.allocateDirect(mReadBufferSize); // 分配一个新的字节缓冲区。
                bb.order(order);
                    while (mRuning) {
                        // Reset so each read fills from position 0. AudioRecord.read leaves the
                        // position unchanged, so get then copies from the start.
                        bb.clear();
                        int readCount = mAudioRecord.read(bb, mReadBufferSize);
                        if (readCount > 0) {
                            // A fresh array per chunk, so processors and listeners may keep the
                            // reference after the call returns.
                            byte[] data = new byte[readCount];
                            bb.get(data, 0, readCount);
                            if (mAudioProcessors != null) {
                                for (AudioProcessor p : mAudioProcessors) {
                                    p.processData(data);
                                }
                            }
                            // Volume is computed after the processors run on the same array, so a
                            // processor that edits data in place changes the reported volume.
                            onVolume(VolumeUtil.computeVolume(data, readCount));
                            if (mAudioFrameListener != null) {
                                mAudioFrameListener.onAudioFrame(data);
                            }
                        } else {
                            // Zero or negative counts, which include AudioRecord error codes,
                            // report silence, and the loop keeps reading.
                            onVolume(0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(Tag, "read e:" + e.getMessage());
                    // Any exception from reading or from a processor ends the loop and is reported
                    // as Error_Read on the read thread.
                    onRecordError(MediaError.Error_Read, "read thread exception");
                } finally {
                    try {
                        if (mAudioRecord != null) {
                            mAudioRecord.stop();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Teardown releases the AudioRecord first, then every processor. A processor
                    // release that throws skips the remaining processors and is only logged.
                    if (mAudioRecord != null) {
                        mAudioRecord.release();
                    }
                    try {
                        if (mAudioProcessors != null) {
                            for (AudioProcessor p : mAudioProcessors) {
                                p.release();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i(Tag, "read e2:" + e.getMessage());
                    }
                    // Cleared last, so isAudioRecording stays true until all teardown is done.
                    mReadThread = null;
                }
            }
        }, "audio_read_thread");
        mRuning = true;
        mReadThread.start();
    }

    private void stopAudioThread() {
        // local copy: the read thread clears the field when it finishes
        Thread readThread = mReadThread;
        if (readThread != null) {
            try {
                // Clearing the flag ends the loop after the current read. The join then blocks the
                // caller until teardown finishes.
                mRuning = false;
                if (readThread != null) {
                    readThread.interrupt();
                    readThread.join();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    protected void onRecordStart() {
        if (mRecoderListeners != null) {
            for (RecordListener c : mRecoderListeners) {
                c.onRecoderStart(this);
            }
        }
    }

    protected void onRecordEnd() {
        if (mRecoderListeners != null) {
            for (RecordListener c : mRecoderListeners) {
                c.onRecoderEnd(this);
            }
        }
    }

    protected void onVolume(double volume) {
        if (mRecoderListeners != null) {
            for (RecordListener c : mRecoderListeners) {
                c.onVolume(volume);
            }
        }
    }

    protected void onRecordError(int error, String message) {
        if (mRecoderListeners != null) {
            for (RecordListener c : mRecoderListeners) {
                c.onRecoderError(this, error, message);
            }
        }
    }

    AudioFrameListener mAudioFrameListener;
    List<RecordListener> mRecoderListeners;
    List<AudioProcessor> mAudioProcessors;

    @Override
    public void addRecoderListener(RecordListener listener) {
        if (mRecoderListeners == null) {
            mRecoderListeners = new ArrayList<RecordListener>();
        }
        mRecoderListeners.add(listener);
    }

    @Override
    public void removeRecoderListener(RecordListener listener) {
        if (mRecoderListeners != null) {
            mRecoderListeners.remove(listener);
        }
    }

    public void addAudioProcessor(AudioProcessor processor) {
        if (mAudioProcessors == null) {
            mAudioProcessors = new ArrayList<AudioProcessor>();
        }
        mAudioProcessors.add(processor);
    }

    public void removeAudioProcessor(AudioProcessor processor) {
        if (mAudioProcessors != null) {
            mAudioProcessors.remove(processor);
        }
    }

    public interface AudioFrameListener {
        void onAudioFrame(byte[] frame);
    }

    /**
     * Contract for per-recording stages: init once per recording, processData for every chunk and
     * release when the thread exits, all on the read thread.
     */
    public interface AudioProcessor {
        void init(AudioRecorder audioRecorder);

        /**
         * A thrown exception ends the recording and is reported as Error_Read.
         */
        void processData(byte[] data) throws Exception;

        void release();
    }
}
