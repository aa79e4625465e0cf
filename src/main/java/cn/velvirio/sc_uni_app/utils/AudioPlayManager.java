/*
 * Plays one voice clip at a time from a path through a reused MediaPlayer, taking over the system
 * audio mode and music volume while it plays and putting them back afterwards. start() saves the
 * current mode and volume, forces communication mode, speaker and maximum volume, then prepares
 * asynchronously. The prepared callback starts playback, sets playingAudio and acquires a
 * proximity wake lock. While the sensor is registered, proximity readings switch output between
 * speaker and earpiece. stop() restores audio settings and releases the lock, and a data-source
 * failure or destroy() restores the settings too; the listener's stopPlay fires on completion, on
 * toggle-off and on a data-source failure.
 */
package cn.velvirio.sc_uni_app.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

import cn.jaldevel.sc_sip.utils.ToastUtil;

public class AudioPlayManager implements SensorEventListener {
    /**
     * True only from the moment the prepared callback actually starts playback until stop(). It
     * gates stop(), the sensor handling, and whether a prepared callback starts playback or seeks.
     */
    private boolean playingAudio = false;
    /**
     * Created on the first start() and reused afterwards; it is stopped and reset here and
     * released in destroy().
     */
    private MediaPlayer voiceMediaPlayer;
    private  Context context;
    /** 播放过程中使用的音频管理器 */
    private AudioManager audioManager;

    /** 使用之前记录的系统音频模式 */
    private int originalAudioMode;

    /** 使用之前记录的系统音量值 */
    private int originalStreamVolume;

    private boolean audioSettingsSaved = false;

    /** 用于检测距离, 近距离时切换成听筒模式 */
    private SensorManager sensorManager;
    private Sensor proximity;

    /** 播放期间靠近时熄灭屏幕 */
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;

    /**
     * Optional; every call to it is null-checked.
     */
    private AudioPlayListener audioPlayListener;
    public AudioPlayManager(Context context){
        this.context=context;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        proximity = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "TAG");
        // Without reference counting, the single release() in stop() undoes any number of
        // acquire() calls made by repeated starts.
        wakeLock.setReferenceCounted(false);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
    public void setAudioPlayListener(AudioPlayListener audioPlayListener){
        this.audioPlayListener=audioPlayListener;
    }

    /**
     * Proximity routing only happens between this call and unregisterSensor(); an instance that
     * never registers always plays on the speaker.
     */
    public void registerSensor(){
        sensorManager.registerListener(this, proximity, SensorManager.SENSOR_DELAY_FASTEST);
    }

    public void unregisterSensor(){
        sensorManager.unregisterListener(this);
    }

    /**
     * Toggles on playingAudio. While a clip is still preparing or waiting out its start delay, the
     * flag is false, so a second call starts again instead of stopping.
     */
    public void startOrStop(String path){
        if(playingAudio){
            stop();
            if(audioPlayListener!=null){
                audioPlayListener.stopPlay();
            }
        }
        else{
            start(path);
        }
    }

    public void start(String path){
        if(voiceMediaPlayer==null){
            voiceMediaPlayer = new MediaPlayer();
        }
        else{
            // Stop and reset return a used player to the idle state; setDataSource would fail on a
            // player that already holds a source.
            voiceMediaPlayer.stop();
            voiceMediaPlayer.reset();
        }
        //记录原来的音频管理器设置, 并设置音频管理器的模式, 音量等, 以适合播放聊天语音消息
        if (!audioSettingsSaved) {
            originalAudioMode = audioManager.getMode();
            originalStreamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            audioSettingsSaved = true;
        }
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(true);
        // Music volume is pushed to the stream maximum. The value saved above is what stop() later
        // restores.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_VIBRATE);
        voiceMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            voiceMediaPlayer.setDataSource(path);
        } catch ( Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(context, "音频播放失败");
            restoreAudioSettings();
            if(audioPlayListener!=null){
                audioPlayListener.stopPlay();
            }
            return;
        }
        voiceMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {
                // A fresh start arrives here with playingAudio false and begins playback after a
                // delay: 2000 ms below API 23, otherwise 0. A re-prepare triggered by the
                // near-sensor branch arrives with playingAudio still true, so it seeks to 0.
                // onSeekComplete then restarts the clip from the beginning.
                if (voiceMediaPlayer != null) {
                    if (!playingAudio) {
                        long delay=0;
                        if (Build.VERSION.SDK_INT < 23) {
                            delay = 2000;
                        }
                        // The Handler binds to the looper of the thread running this callback, and
                        // the delayed start runs on that same thread.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (voiceMediaPlayer == null || wakeLock == null) {
                                    return;
                                }
                                voiceMediaPlayer.start();
                                playingAudio = true;
                                wakeLock.acquire();
                            }
                        }, delay);
                    } else {
                        voiceMediaPlayer.seekTo(0);
                    }
                }
            }
        });
        voiceMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                voiceMediaPlayer.start();
            }
        });
        //判断是否播完
        voiceMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // stop() restores mode and volume and releases the lock before the listener is
                // told playback ended.
                stop();
                if(audioPlayListener!=null){
                    audioPlayListener.stopPlay();
                }
            }
        });
        // Returns at once; playback only begins when onPrepared fires.
        voiceMediaPlayer.prepareAsync();
    }

    public void stop(){
        // Does nothing unless playback has really started, so a call made during preparation
        // leaves the pending start in place.
        if (playingAudio && voiceMediaPlayer != null) {
            restoreAudioSettings();
            voiceMediaPlayer.stop();
            voiceMediaPlayer.reset();
            playingAudio = false;
            if (wakeLock != null) {
                wakeLock.release();
            }
        }
    }
    /** Puts back the mode and music volume saved by start(). */
    private void restoreAudioSettings() {
        audioManager.setMode(originalAudioMode);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalStreamVolume, AudioManager.FLAG_VIBRATE);
        audioSettingsSaved = false;
    }

    /**
     * Nulls the system services, so the instance must not be started again. start() dereferences
     * audioManager without a check, while onSensorChanged returns early once audioManager is null.
     */
    public void destroy(){
        stop();
        // A clip still preparing has changed mode and volume, which stop() leaves as they are.
        if (audioSettingsSaved) {
            restoreAudioSettings();
        }
        if (voiceMediaPlayer != null) {
            voiceMediaPlayer.release();
            voiceMediaPlayer = null;
        }
        context=null;
        audioManager = null;
        sensorManager = null;
        proximity = null;
        powerManager = null;
        wakeLock = null;
    }
    @Override
    public void onSensorChanged(SensorEvent event) {
        if(voiceMediaPlayer==null || audioManager==null){
            return;
        }
        if(!playingAudio){
            return;
        }
        float distance = event.values[0];
        Log.i("MsgSendListAdapter", "distance: " + distance);
        // Only a reading exactly equal to the sensor's maximum range counts as far; any smaller
        // value takes the near branch.
        if (distance == proximity.getMaximumRange()) {
            //距离传感器距离够远，切换到扬声器
            audioManager.setSpeakerphoneOn(true);
            if(voiceMediaPlayer.isPlaying() && playingAudio){
                //暂停, 3秒后重新启动播放
                voiceMediaPlayer.pause();
                // Resumes after 3000 ms only if nothing has stopped playback or restarted the
                // player in the meantime.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(voiceMediaPlayer!= null && playingAudio && !voiceMediaPlayer.isPlaying()) {
                            voiceMediaPlayer.start();
                        }
                    }
                }, 3000);
            }
        } else{
            //距离传感器很近，切换到听筒
            audioManager.setSpeakerphoneOn(false);
            // Volume is raised to the maximum with no flags, so no UI or vibration accompanies the
            // switch to the earpiece.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);

            //重新启动播放
            if(voiceMediaPlayer.isPlaying() && playingAudio) {
                // stop() leaves the player needing preparation. The delayed prepareAsync brings it
                // back through onPrepared, which takes the seek-and-restart branch because
                // playingAudio is still true.
                voiceMediaPlayer.stop();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (voiceMediaPlayer != null && playingAudio) {
                            voiceMediaPlayer.prepareAsync();
                        }
                    }
                }, 1000);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * stopPlay is raised from this class on completion, on toggle-off and on a data-source
     * failure; startPlay is not called here.
     */
    public interface AudioPlayListener{
        void startPlay();
        void stopPlay();
    }
}
