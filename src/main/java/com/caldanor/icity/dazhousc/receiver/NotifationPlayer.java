/*
 * Plays the device's default ringtone on the ring stream up to three times in a row, using one
 * shared MediaPlayer. init must run before playOfficeRing, because playing is skipped while no
 * player exists. stopOfficeRing ends the current run.
 */
package com.caldanor.icity.dazhousc.receiver;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

import com.caldanor.icity.base.util.LogProxy;

import java.io.IOException;

public class NotifationPlayer {
    private static final String TAG= "NotifationPlayer";

    private   volatile MediaPlayer mediaPlayer;

    private static int MAX_TIME = 3;
    private int time = 0;
    /**
     * Holder class: the JVM creates INSTANCE on the first getInstance call, which gives one lazily
     * built instance without explicit locking.
     */
    private static class LIFE_LAZY {
        static  NotifationPlayer INSTANCE =  new NotifationPlayer();
    }

    public static NotifationPlayer getInstance(){
        return LIFE_LAZY.INSTANCE;
    }

    public NotifationPlayer init(Context mContext){
        LogProxy.i(TAG,"init");
        // The player is created and given its data source only once; later calls with another
        // context reuse it. A data source that fails to load surfaces as a RuntimeException.
        if (mediaPlayer == null) {
            LogProxy.i(TAG,"init mediaPlayer");
            MediaPlayer player = new MediaPlayer();
            //将播放资源设置进去
            Uri notifation = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            try {
                player.setDataSource(mContext, notifation);
                player.setAudioStreamType(AudioManager.STREAM_RING);
            } catch (IOException e) {
                player.release();
                throw new RuntimeException(e);
            }
            mediaPlayer = player;
        }

        return this;
    }

    public void playOfficeRing(){
        LogProxy.i(TAG,"playOfficeRing");
        if (mediaPlayer == null) {
            return;
        }
        LogProxy.i(TAG, "playOfficeRingStart");
        if (mediaPlayer.isPlaying()){
            LogProxy.i(TAG, "playOfficeRingStart stop old");
            mediaPlayer.stop();

        }
        LogProxy.i(TAG, "playOfficeRingStart start new");
        // The counter resets for each new run. prepare must come before start because a player
        // coming from stop can only restart after prepare.
        time = 0;
        try {
            mediaPlayer.prepare();
            mediaPlayer.start();
            // replay the ring until it has been played MAX_TIME times
            mediaPlayer.setOnCompletionListener((mediaPlayer)-> {
                // With MAX_TIME 3, the first completion sets time to 1 and restarts, and the
                // second sets it to 2 and restarts. The third sets it to 3 and stops, giving three
                // plays, and the stop leaves the player ready for the next prepare.
                time++;
                if (time < MAX_TIME) {
                    mediaPlayer.start();
                }
                else {
                    mediaPlayer.stop();
                }
            });
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

    }

    public void stopOfficeRing() {
        LogProxy.i(TAG, "stopOfficeRing ");
        if (mediaPlayer == null) {
            LogProxy.i(TAG, "stopOfficeRing mediaPlayer null");
            return;
        }
        LogProxy.i(TAG, "stopOfficeRing start ");
        // Setting time to MAX_TIME makes the next completion stop instead of replaying; the
        // current play is stopped only if it is running.
        time=MAX_TIME;
        if (mediaPlayer.isPlaying()){
            LogProxy.i(TAG, "stopOfficeRing mediaPlayer ");
            mediaPlayer.stop();
        }
    }
}
