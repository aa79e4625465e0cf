/*
 * Plays short sound effects through one lazily created, shared SoundPool and the
 * SoundPlayManager.SoundPlayer that wraps it. Either play overload builds the pair on first use.
 * release() frees both and nulls them, so the next play starts fresh. VolumePlayType lets a caller
 * fix the left and right volume for one playback.
 */
package com.garbenor.videolive.utils;

import android.media.AudioManager;
import android.media.SoundPool;

import com.garbenor.common.voice.SoundPlayManager;

public class SoundUtils {

    private static SoundPool soundPool;
    private static SoundPlayManager.SoundPlayer mSoundPlayer;

    /**
     * Creates the pool with at most 10 simultaneous streams on the music stream. This runs only
     * while soundPool is null, so after release() the next call rebuilds it.
     */
    public static void play(int soundId) {
        if (soundPool == null) {
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 10);
            mSoundPlayer = new SoundPlayManager.SoundPlayer(soundPool);
        }
        mSoundPlayer.playSound(soundId);
    }


    public static void play(int soundId, SoundPlayManager.PlayType playType) {
        if (soundPool == null) {
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 10);
            mSoundPlayer = new SoundPlayManager.SoundPlayer(soundPool);
        }
        mSoundPlayer.playSound(soundId, playType);
    }

    /**
     * mSoundPlayer is released only inside the soundPool branch, because the two are always
     * created together.
     */
    public static void release() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
            if (null != mSoundPlayer) {
                mSoundPlayer.release();
                mSoundPlayer = null;
            }
        }
    }

    /**
     * Plays once (loop 0) at normal rate (1f) and priority 0, with the stored channel volumes. It
     * returns the SoundPool stream ID.
     */
    public static class VolumePlayType implements SoundPlayManager.PlayType {
        float mLeftVolume;
        float mRightVolume;

        public VolumePlayType(float leftVolume, float rightVolume) {
            mLeftVolume = leftVolume;
            mRightVolume = rightVolume;
        }

        @Override
        public int play(SoundPool pool, int soundId) {
            return pool.play(soundId, mLeftVolume, mRightVolume, 0, 0, 1f);
        }
    }
}
