/*
 * Stand-in for the patched WebRTC voice-engine player (org.webrtc.voiceengine.WebRtcAudioTrack;
 * the native engine that feeds it cannot load on the JVM). initPlayout/startPlayout create and
 * start the re-openable WrapAudioTrack; writePlayout takes the engine's part of handing one decoded
 * 10 ms frame to the speaker and to the data callback. openSpeakerDevice/closeSpeakerDevice and
 * changeStreamMode act on the track in between.
 */
package org.webrtc.voiceengine;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.nio.ByteBuffer;

public class WebRtcAudioTrack {
    /** Stream type the speaker is (re)opened with. */
    public static int AudioTrackStreamMode = AudioManager.STREAM_VOICE_CALL;

    public interface WebRtcAudioTrackDataCallback {
        void onWebRtcAudioTrackData(ByteBuffer playbackBuffer, int size);
    }

    private static WebRtcAudioTrackDataCallback dataCallback;
    private static WrapAudioTrack audioTrack;

    public static void setDataCallback(WebRtcAudioTrackDataCallback callback) {
        dataCallback = callback;
    }

    public static boolean openSpeakerDevice() {
        WrapAudioTrack track = audioTrack;
        return track != null && track.openSpeakerDevice();
    }

    public static void closeSpeakerDevice() {
        WrapAudioTrack track = audioTrack;
        if (track != null) {
            track.closeSpeakerDevice();
        }
    }

    public static void changeStreamMode(int mode) {
        AudioTrackStreamMode = mode;
        WrapAudioTrack track = audioTrack;
        if (track != null) {
            track.changeStreamMode(mode);
        }
    }

    public static synchronized void initPlayout(int sampleRate, int channels) {
        int channelConfig = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int minBuffer = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        audioTrack = new WrapAudioTrack(AudioTrackStreamMode, sampleRate, channelConfig,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, sampleRate / 100 * channels * 4), AudioTrack.MODE_STREAM);
    }

    public static synchronized void startPlayout() {
        if (audioTrack != null) {
            audioTrack.play();
        }
    }

    /** Plays one frame (heap buffer) and passes it to the data callback; returns bytes written. */
    public static int writePlayout(ByteBuffer frame, int size) {
        WrapAudioTrack track = audioTrack;
        int written = track != null ? track.write(frame.array(), frame.arrayOffset(), size) : 0;
        WebRtcAudioTrackDataCallback callback = dataCallback;
        if (callback != null) {
            callback.onWebRtcAudioTrackData(frame, size);
        }
        return written;
    }

    public static synchronized void stopPlayout() {
        WrapAudioTrack track = audioTrack;
        if (track != null) {
            track.stop();
            track.wakeup();
            track.release();
        }
        audioTrack = null;
    }
}
