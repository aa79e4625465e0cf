/*
 * Plays raw PCM through a streaming AudioTrack. initTrack must run before play and write, and
 * release drops the track.
 */
package com.garbenor.voice.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class PCMPlayer {
    AudioTrack mAudioTrack;

    public void initTrack(int sampleRate) {
        // Uses 16-bit mono at 5% above the given rate, so 16000 becomes 16800 Hz and playback runs
        // slightly faster.
        initTrack((int) (1.05 * sampleRate), AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
    }

    public void initTrack(int sampleRate, int channelConfig, int audioFormat) {
        // Four times the device's minimum buffer for this configuration.
        int trackSize = 4 * AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        mAudioTrack = new AudioTrack(
                AudioManager.STREAM_MUSIC, sampleRate, channelConfig, audioFormat,
                trackSize, AudioTrack.MODE_STREAM);
    }

    public void play() {
        mAudioTrack.play();
    }

    public void write(byte[] data, int offset, int length) {
        mAudioTrack.write(data, offset, length);
    }

    public void release(){
        AudioTrack track = mAudioTrack;
        if(track != null){
            synchronized (track) {
                mAudioTrack = null;
                track.release();
            }
        }
    }
}
