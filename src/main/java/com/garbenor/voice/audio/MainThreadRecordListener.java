/*
 * Wraps a RecordListener so every callback is reposted to the given Handler's thread instead of
 * running on the caller's, such as the audio read thread. Each call returns at once, and the
 * wrapped listener sees the calls later, in posting order. Nothing is dropped or merged, so one
 * onVolume post is queued for every recorded chunk.
 */
package com.garbenor.voice.audio;

import android.os.Handler;

public class MainThreadRecordListener implements RecordListener {
    Handler mHandler;
    RecordListener mRecordListener;

    /**
     * Both arguments are used on every callback and must be non-null.
     */
    public MainThreadRecordListener(Handler handler, RecordListener listener) {
        mHandler = handler;
        mRecordListener = listener;
    }

    @Override
    public void onRecoderStart(Recorder recoder) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                mRecordListener.onRecoderStart(recoder);
            }
        });
    }

    @Override
    public void onRecoderEnd(Recorder recoder) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                mRecordListener.onRecoderEnd(recoder);
            }
        });
    }

    @Override
    public void onRecoderError(Recorder recoder, int error, String tip) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                mRecordListener.onRecoderError(recoder, error, tip);
            }
        });
    }

    @Override
    public void onVolume(double volume) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                mRecordListener.onVolume(volume);
            }
        });
    }
}
