/*
 * Recorder lifecycle: start, stop and release, plus adding or removing RecordListeners.
 */
package com.garbenor.voice.audio;

public interface Recorder {

    void startRecord() throws Exception;

    void stopRecord();

    void release();

    void addRecoderListener(RecordListener listener);

    void removeRecoderListener(RecordListener listener);
}
