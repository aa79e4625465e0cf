package com.caldanor.icity.web.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.caldanor.icity.web.view.VoiceWave;

/**
 * 带音量波形的录音：录音时每 200ms 把录音音量画到 VoiceWave 上
 */
public class RecordUtils extends AudioRecordUtils {
    private static final int SPACE = 200;
    private final VoiceWave voiceWave;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;

    private final Runnable updateWave = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            int amplitude = getMaxAmplitude();
            // 音量 0..32767 换成分贝刻度 0..100
            int level = amplitude > 1 ? (int) Math.min(100, 20 * Math.log10(amplitude) * 100 / 90) : 0;
            if (voiceWave != null) {
                voiceWave.setVolume(level);
            }
            handler.postDelayed(this, SPACE);
        }
    };

    public RecordUtils(Activity ac, VoiceWave voiceWave) {
        super(ac);
        this.voiceWave = voiceWave;
    }

    @Override
    public void startRecorder(OnRecordListener listener) {
        super.startRecorder(listener);
        running = true;
        handler.removeCallbacks(updateWave);
        handler.postDelayed(updateWave, SPACE);
    }

    @Override
    public void stopRecord(OnRecordListener listener) {
        running = false;
        handler.removeCallbacks(updateWave);
        if (voiceWave != null) {
            voiceWave.setVolume(0);
        }
        super.stopRecord(listener);
    }

    @Override
    public void destroy() {
        running = false;
        handler.removeCallbacks(updateWave);
        super.destroy();
    }
}
