/*
 * Shares one microphone capture among several users and fans its PCM data out to listeners.
 * buildMic creates the AudioRecord and the PCM queue once. start launches a reader thread that
 * fills the queue, plus feedBackTask, which drains the queue in fixed frames to every listener;
 * stop ends both loops through the isStarted flag. Callers record their use as status bits: the
 * first startMicWithStatus starts capture, and the mic stops when the last bit is cleared.
 */
package cn.velvirio.sc_uni_app.service;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import cn.velvirio.sc_uni_app.SipManager;
import cn.velvirio.sc_uni_app.ThreadPool.ThreadPoolProxyFactory;
import cn.velvirio.sc_uni_app.view.base.Base;
import cn.jaldevel.sc_sip.utils.ToastUtil;

import java.util.concurrent.CopyOnWriteArraySet;

import org.pjsip.socket.QueueArray;

import velvirio.cn.sc_base.log.SCLog;

public class ScMicManager {
    private ScMicManager() {
    }

    private static final String TAG = "ScMicManager";
    private volatile boolean isStarted = false;
    private volatile Thread readThread, feedThread;
    private boolean hasBuilt = false;
    private CopyOnWriteArraySet<OnPcmDataGetListener> listeners;
    private int buffSize, inputBuffSizeRec;
    private QueueArray pcmBuffer;

    /**
     * Static bitmask of current users; capture runs while any bit is set.
     */
    private static byte micStatus;
    public static byte MIC_STATUS_NEED_NONE = 0x00;
    public static byte MIC_STATUS_NEED_RECORD_AUDIO = 0x01;
    public static byte MIC_STATUS_NEED_POC = 0x02;
    public static byte MIC_STATUS_NEED_CALL = 0x04;

    private static class AudioRecordHolder {
        /**
         * Created when getInstance first touches the holder class, giving one shared instance.
         */
        private static ScMicManager micManager = new ScMicManager();
    }

    AudioRecord mAudioRecord;

    public static class Param {
        public int SAMPLE_RATE = 8000;
        public int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
        public int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
        public int AUDIO_SOURCE = MediaRecorder.AudioSource.DEFAULT;
    }

    // 将缓冲区中的PCM数据分发给监听者
    private Runnable feedBackTask = new Runnable() {
        @Override
        public void run() {
            feedThread = Thread.currentThread();
            while (isStarted && feedThread == Thread.currentThread()) {
                // Asks for one 20 ms frame; a null result is handled like having no listeners, so
                // the loop sleeps 20 ms and tries again.
                byte[] frame = pcmBuffer.dequeue(buffSize);
                CopyOnWriteArraySet<OnPcmDataGetListener> current = listeners;
                if (current == null || current.size() <= 0 || frame == null) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                for (OnPcmDataGetListener listener : current) {
                    listener.feedPcmData(buffSize, frame);
                }
            }
        }
    };

    private AudioRecord createAudioRecord(Param param) {
        // 20ms 一帧的字节数
        buffSize = param.SAMPLE_RATE * 20 / 1000 * (AudioFormat.ENCODING_PCM_16BIT == param.AUDIO_FORMAT ? 16 : 8) / 8;
        inputBuffSizeRec = AudioRecord.getMinBufferSize(
                param.SAMPLE_RATE,
                param.CHANNEL_CONFIG,
                param.AUDIO_FORMAT);

        // 设置麦克风
        boolean isFront = Base.CS.getBoolean("GENERIC_FRONTCAMERA_SWITCH", false);
        // The front-camera switch is only logged; selectMic is called with false either way.
        SipManager.getInstance().selectMic(false);

        SCLog.e(TAG, "createAudioRecord: SAMPLE_RATE:" + param.SAMPLE_RATE
                + " CHANNEL_CONFIG:" + param.CHANNEL_CONFIG
                + " AUDIO_FORMAT:" + param.AUDIO_FORMAT
                + " inputBuffSizeRec: " + inputBuffSizeRec
                + " front mic :" + isFront);
        return new AudioRecord(param.AUDIO_SOURCE, param.SAMPLE_RATE,
                param.CHANNEL_CONFIG, param.AUDIO_FORMAT,
                inputBuffSizeRec);
    }

    public ScMicManager buildMic() {
        Param param = new Param();
        return buildMicWithParam(param);
    }

    public ScMicManager buildMicWithParam(Param param) {
        // Builds only once; later calls return the same instance even with other parameters, and
        // the queue keeps the size from the first build.
        if (hasBuilt) {
            return this;
        }
        hasBuilt = true;
        try {
            mAudioRecord = createAudioRecord(param);
        } catch (Exception e) {
            e.printStackTrace();
            SCLog.e(TAG, "创建AudioRecord失败 msg:" + e.getMessage());
            ToastUtil.showToast(Base.CURRENT_APP.getContext(), "麦克风权限未获取到,对讲功能受限");
        }
        // The queue holds 500 minimum record buffers; it is created even when the AudioRecord
        // failed, so start can still clear it.
        pcmBuffer = new QueueArray(inputBuffSizeRec * 50 * 10, "PCMBuffer");
        return this;
    }

    public int getSimpleRate() {
        if (mAudioRecord != null) {
            return mAudioRecord.getSampleRate();
        }
        // Falls back to the default 8000 Hz when no recorder exists.
        return 8000;
    }

    /**
     * Needs a prior build, because pcmBuffer is created there. A new listener set is made on each
     * start, so listeners added before start are lost and must be added afterwards.
     */
    public void start() {
        if (isStarted) {
            return;
        }
        listeners = new CopyOnWriteArraySet<>();
        pcmBuffer.clearQueue();
        if (mAudioRecord != null) {
            Log.e(TAG, "start: ");
            try {
                mAudioRecord.startRecording();
                isStarted = true;
                ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
                    @Override
                    public void run() {
                        readThread = Thread.currentThread();
                        int read = 0;
                        byte[] frame = new byte[buffSize];
                        while (isStarted && readThread == Thread.currentThread()) {
                            // Reuses one buffer and enqueues only the bytes read; negative error
                            // codes are ignored, and zero reads back off for 2 ms.
                            read = mAudioRecord.read(frame, 0, buffSize);
                            if (read == 0) {
                                try {
                                    Thread.sleep(2);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                continue;
                            }
                            if (read > 0) {
                                pcmBuffer.enqueue(frame, read);
                            }
                        }
                    }
                });
                ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(feedBackTask);
            } catch (Exception e) {
                e.printStackTrace();
                SCLog.e(TAG, "创建AudioRecord失败 msg:" + e.getMessage());
                ToastUtil.showToast(Base.CURRENT_APP.getContext(), "麦克风权限未获取到,对讲功能无法使用");
            }
        }
    }

    public synchronized void addListener(OnPcmDataGetListener listener) {
        // Ignored while stopped, because listeners stays null until start.
        if (listeners != null) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(OnPcmDataGetListener listener) {
        if (listeners != null && null != listener) {
            listeners.remove(listener);
        }
    }

    public void stop() {
        if (!isStarted) {
            return;
        }
        if (mAudioRecord != null) {
            Log.e(TAG, "stop: ");
            mAudioRecord.stop();
        }
        pcmBuffer.clearQueue();
        // Both the reader loop and feedBackTask end once they read isStarted as false.
        isStarted = false;
        ThreadPoolProxyFactory.getNormalThreadPoolProxy().remove(feedBackTask);
        if (listeners != null) {
            listeners.clear();
            listeners = null;
        }
    }

    /**
     * Frees the recorder but leaves hasBuilt set, so a later buildMic returns without creating a
     * new one.
     */
    public void release() {
        if (mAudioRecord != null) {
            mAudioRecord.release();
            mAudioRecord = null;
        }
        isStarted = false;
    }

    public synchronized void startMicWithStatus(byte status) {
        // Only the change from no users starts capture, e.g. RECORD_AUDIO (0x01) then POC (0x02)
        // gives status 0x03 with a single start.
        if (micStatus == MIC_STATUS_NEED_NONE) {
            start();
        }
        addMicUseStatus(status);
    }

    public synchronized void stopMicWithStatus(byte status) {
        // Clears the bits with AND NOT, e.g. 0x03 without 0x01 leaves 0x02 and capture continues;
        // only reaching 0x00 stops it.
        removeMicUseStatus(status);
        if (micStatus == MIC_STATUS_NEED_NONE) {
            stop();
        }
    }

    private synchronized byte getMicStatus() {
        return micStatus;
    }

    private synchronized void addMicUseStatus(byte need) {
        micStatus |= need;
    }

    private synchronized void removeMicUseStatus(byte need) {
        micStatus &= ~need;
    }

    public static ScMicManager getInstance() {
        return AudioRecordHolder.micManager;
    }

    public interface OnPcmDataGetListener {
        void feedPcmData(int size, byte[] data);
    }

    public int getSessionId() {
        if (null != mAudioRecord) {
            return this.mAudioRecord.getAudioSessionId();
        } else {
            // -1 means no recorder exists.
            return -1;
        }
    }

    public int getBuffSize() {
        // The frame size computed in createAudioRecord; 320, the default 8 kHz 16-bit frame,
        // before the mic is built.
        return buffSize > 0 ? buffSize : 320;
    }
}
