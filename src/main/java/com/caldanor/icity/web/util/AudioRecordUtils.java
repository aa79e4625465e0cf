/*
 * Records microphone audio into a single AMR file in the app cache and plays that file back.
 * Start, stop, pause and playback run as tasks on one single-thread executor, so they run one at a
 * time in the order they were called, and they share the recorder, player and recorderFile fields.
 * A stop or pause needs an earlier successful start, because both call methods on recorder.
 * Listener callbacks run on the executor thread, not on the UI thread.
 */
package com.caldanor.icity.web.util;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import com.caldanor.icity.base.util.LogProxy;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AudioRecordUtils {

    //是否正在播放
    private boolean isPlaying = false;
    private Activity activity;
    private MediaRecorder recorder;//录音对象
    private MediaPlayer player; //播放对象

    //录音文件
    private File recorderFile;

    private final Handler mHandler = new Handler();
    //是否开启录音
    private boolean isRecord;
    //开始录音时间
    private long startRecorderTime;
    //结束录音时间
    private long stopRecorderTime;

    private int BASE = 1;
    private int SPACE = 200;// 间隔取样时间

    /**
     * A single worker thread keeps recorder calls in submission order and off the calling thread.
     */
    private ExecutorService executor;

    public AudioRecordUtils(Activity ac) {
        executor = Executors.newSingleThreadExecutor();
        activity = ac;
    }

    /**
     * 开始录音
     */
    public void startRecorder(final OnRecordListener listener) {
        // The flags change on the caller's thread at once, while the recorder work waits its turn
        // on the executor.
        isRecord = true;
        isPlaying = false;
        stopPlayer();
        executor.submit(() -> {
            //重开录音
            releaseRecorder();
            try {
                // exeStart returns true or throws; when it throws, the error is printed, the
                // recorder is released and the listener gets onRecordFail.
                if (!exeStart()) {
                    recorderFile = null;
                    if (listener != null) {
                        listener.onRecordFail();
                    }
                } else {
                    if (listener != null) {
                        listener.onRecordSuccess();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                releaseRecorder();
                recorderFile = null;
                if (listener != null) {
                    listener.onRecordFail();
                }
            }
        });
    }

    private boolean exeStart() throws IOException {
        LogProxy.e("exeStart", "开始录音:");
        recorder = new MediaRecorder();//创建录音对象
        // The path is fixed, so each new recording replaces the previous file.
        recorderFile = new File(activity.getCacheDir().getAbsolutePath() + "/record/audio.amr");
        if (!recorderFile.getParentFile().exists()) {
            recorderFile.getParentFile().mkdirs();
        }

        try {
            // The old file is deleted and an empty one is created; failures here are only printed
            // and recording still proceeds.
            if (recorderFile.exists()) {
                recorderFile.delete();
            }
            recorderFile.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // MediaRecorder needs source, then output format, then encoder, then output file before
        // prepare and start; changing this order makes the recorder throw.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);//步骤 ①设置音频录制的声音来源
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);//步骤 ②设置录制的音频输出格式
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);//步骤 ③设置音频的编码格式
        recorder.setAudioSamplingRate(8000);
        recorder.setAudioEncodingBitRate(64);
        recorder.setOutputFile(recorderFile.getAbsolutePath());//步骤 ⑥设置录制文件的输出路径
        recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                LogProxy.e("exeStart", "what:" + what);
                LogProxy.e("exeStart", "extra:" + extra);
            }
        });
        //⑦准备、开始
        recorder.prepare();
        recorder.start();
        startRecorderTime = System.currentTimeMillis();
        return true;
    }

    /**
     * 停止录音
     */
    public void stopRecord(OnRecordListener listener) {
        // exeStop returns true unless the recorder throws, in which case the listener gets
        // onRecordFail, and the recorder is then released whatever the outcome.
        isRecord = false;
        executor.submit(() -> {
            boolean stopped;
            try {
                stopped = exeStop();
            } catch (RuntimeException e) {
                e.printStackTrace();
                stopped = false;
            }
            if (!stopped) {
                recorderFile = null;
                if (listener != null) {
                    listener.onRecordFail();
                }
            } else {
                if (listener != null) {
                    listener.onRecordSuccess();
                }
            }
            releaseRecorder();
        });
    }

    public void pauseRecord() {
        isRecord = false;
        executor.submit(() -> {
            // Pausing exists only from API 24; on older devices the task does nothing, though
            // isRecord is already cleared.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                recorder.pause();
        });
    }

    private boolean exeStop() {
        recorder.stop();
        stopRecorderTime = System.currentTimeMillis();
        final int second = (int) (stopRecorderTime - startRecorderTime) / 1000;
        return true;
    }

    /**
     * 播放录音文件
     */
    public void clickPlay(MediaPlayer.OnErrorListener listener) {
        // Playback is queued only while isPlaying is false.
        if (!isPlaying) {
            isPlaying = true;
            executor.submit(() -> {
                exePlay(recorderFile, listener);
            });
        }

    }

    /**
     * Null after a failed start, and also before any recording has been made.
     */
    public File getRecorderFile() {
        return recorderFile;
    }

    public void exePlay(File audioFile, MediaPlayer.OnErrorListener listener) {
        try {
            // Runs on the executor thread, so the toast is posted to the UI thread.
            if (audioFile == null) {
                // 可能在后台线程调用，提示需切回主线程
                activity.runOnUiThread(() -> Toast.makeText(activity, "录音文件为空", Toast.LENGTH_SHORT).show());
                isPlaying = false;
                return;
            }
            //初始化播放器
            if (player != null) {
                player.release();
            }
            player = new MediaPlayer();
            player.setDataSource(audioFile.getAbsolutePath());
            player.setVolume(1f, 1f);
            player.setLooping(false);
            // Releases the player when playback finishes so that the next play call creates a
            // fresh one.
            player.setOnCompletionListener(mp -> {
                //结束时调用
                stopPlayer();
            });
            player.setOnErrorListener((mp, what, extra) -> {
                stopPlayer();
                if (listener != null) {
                    listener.onError(mp, what, extra);
                }
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            });
            // Synchronous prepare blocks the executor thread until the file is ready, holding back
            // any later queued task.
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            stopPlayer();
        }
    }

    /**
     * shutdownNow drops queued tasks and interrupts the running one; the recorder and player are
     * then released on the caller's thread.
     */
    public void destroy() {
        executor.shutdownNow();
        releaseRecorder();
        stopPlayer();
    }

    /**
     * 当前录音音量（没有在录音时为 0）
     */
    public int getMaxAmplitude() {
        MediaRecorder r = recorder;
        try {
            return r != null ? r.getMaxAmplitude() : 0;
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    /**
     * 删除上次录音占用资源
     */
    private void releaseRecorder() {
        if (recorder != null) {
            LogProxy.e("exeStart", "释放上一次录音");
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Clears isPlaying and releases the player; calling it again with no player does no harm.
     */
    private void stopPlayer() {
        isPlaying = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public interface OnRecordListener {
        void onRecordFail();

        void onRecordSuccess();
    }
}
