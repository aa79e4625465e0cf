/*
 * Stand-in for the patched WebRTC voice-engine recorder (org.webrtc.voiceengine.WebRtcAudioRecord;
 * the native engine that drives it cannot load on the JVM). initRecording/startRecording take the
 * engine's part: a thread reads 10 ms frames from the re-openable WrapAudioRecord into a buffer
 * with a backing array (as Android's direct buffers have), stores the frame's sample count
 * little-endian at LOCAL_COUNT_OFFSET and hands the buffer to the data callback. openMicDevice/closeMicDevice open and close the microphone in between.
 */
package org.webrtc.voiceengine;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class WebRtcAudioRecord {
    public static final int LOCAL_COUNT_OFFSET = 7680;

    public interface WebRtcAudioRecordDataCallback {
        void onWebRtcAudioRecordData(ByteBuffer directBuffer);

        void onWebRtcAudioRecordLocalData(ByteBuffer directBuffer, int read);
    }

    private static WebRtcAudioRecordDataCallback dataCallback;
    private static WrapAudioRecord audioRecord;
    private static Thread recordThread;
    private static volatile boolean keepAlive;

    public static void setDataCallback(WebRtcAudioRecordDataCallback callback) {
        dataCallback = callback;
    }

    /** Opens the microphone again after closeMicDevice; false when nothing is recording. */
    public static boolean openMicDevice() {
        WrapAudioRecord record = audioRecord;
        return record != null && record.openMicDevice();
    }

    public static void closeMicDevice() {
        WrapAudioRecord record = audioRecord;
        if (record != null) {
            record.closeMicDevice();
        }
    }

    /** Creates the recorder for 16-bit PCM at the given rate; returns the frame size in bytes. */
    public static synchronized int initRecording(int sampleRate, int channels) {
        int frameBytes = sampleRate / 100 * channels * 2;
        int channelConfig = channels == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
        int minBuffer = AudioRecord.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new WrapAudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, sampleRate,
                channelConfig, AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, frameBytes * 2));
        return frameBytes;
    }

    public static synchronized boolean startRecording(final int frameBytes) {
        final WrapAudioRecord record = audioRecord;
        if (record == null || recordThread != null) {
            return false;
        }
        record.startRecording();
        keepAlive = true;
        recordThread = new Thread("AudioRecordJavaThread") {
            @Override
            public void run() {
                // Android's direct buffers have a backing array (callers use arrayOffset); a JVM
                // direct buffer has none, so the frames are read into an array-backed one.
                ByteBuffer buffer = ByteBuffer.allocate(Math.max(frameBytes, LOCAL_COUNT_OFFSET + 2));
                long due = System.nanoTime();
                while (keepAlive) {
                    buffer.clear();
                    int read = record.read(buffer, frameBytes);
                    if (!keepAlive) {
                        break;
                    }
                    if (read <= 0) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            break;
                        }
                        continue;
                    }
                    WebRtcAudioRecordDataCallback callback = dataCallback;
                    if (callback != null) {
                        buffer.order(ByteOrder.LITTLE_ENDIAN).putShort(LOCAL_COUNT_OFFSET, (short) (read / 2));
                        buffer.order(ByteOrder.BIG_ENDIAN);
                        callback.onWebRtcAudioRecordData(buffer);
                        callback.onWebRtcAudioRecordLocalData(buffer, read);
                    }
                    // a microphone hands over 10 ms of audio every 10 ms, however fast its source
                    due += 10000000L * read / frameBytes;
                    long wait = due - System.nanoTime();
                    if (wait > 0) {
                        try {
                            Thread.sleep(wait / 1000000L, (int) (wait % 1000000L));
                        } catch (InterruptedException e) {
                            break;
                        }
                    } else {
                        due = System.nanoTime();
                    }
                }
            }
        };
        recordThread.setDaemon(true);
        recordThread.start();
        return true;
    }

    public static synchronized void stopRecording() {
        keepAlive = false;
        WrapAudioRecord record = audioRecord;
        if (record != null) {
            record.wakeup();
            record.stop();
            record.release();
        }
        recordThread = null;
        audioRecord = null;
    }
}
