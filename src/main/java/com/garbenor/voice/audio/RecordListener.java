/*
 * Callbacks for a Recorder's start, end, errors and per-chunk volume level.
 */
package com.garbenor.voice.audio;

public interface RecordListener {
    void onRecoderStart(Recorder recoder);
    void onRecoderEnd(Recorder recoder);
    void onRecoderError(Recorder recoder,int error, String tip);
    void onVolume(double volume);
}
