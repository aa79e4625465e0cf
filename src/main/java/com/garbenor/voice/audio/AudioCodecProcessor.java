/*
 * Bridges AudioRecorder to AudioCodec. init starts an encoder with the recorder's config, and
 * processData feeds each captured chunk whole. release frees the encoder and drops it, so the next
 * init builds a fresh one.
 */
package com.garbenor.voice.audio;

import java.io.IOException;

public class AudioCodecProcessor implements AudioRecorder.AudioProcessor {

    AudioCodec mAudioCodec;
    AudioCodec.AudioCodecFrameListener mAudioCodecFrameListener;

    public AudioCodecProcessor(AudioCodec.AudioCodecFrameListener listener) {
        mAudioCodecFrameListener = listener;
    }

    @Override
    public void init(AudioRecorder audioRecorder) {
        try {
            if(mAudioCodec == null){
                mAudioCodec = new AudioCodec();
            }
            mAudioCodec.start(audioRecorder.mAudioConfig);
            // Set after start, but still before any processData, because AudioRecorder calls init
            // and processData on the same read thread.
            mAudioCodec.setAudioCodecFrameListener(mAudioCodecFrameListener);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void processData(byte[] data) {
        if(mAudioCodec != null){
            mAudioCodec.encoder(data, 0, data.length);
        }
    }

    @Override
    public void release() {
        if(mAudioCodec != null){
            mAudioCodec.release();
            mAudioCodec = null;
        }
    }
}
