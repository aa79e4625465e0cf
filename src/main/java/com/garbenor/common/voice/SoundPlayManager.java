/*
 * Short sounds and vibration for notices: the message sound (setSoundResId, played by
 * playMessageSound), and SoundPlayer to play the sounds of a SoundPool in a given way.
 */
package com.garbenor.common.voice;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.util.SparseIntArray;

import com.garbenor.core.XApplication;

public class SoundPlayManager {

	/** How a loaded sound is played (volume, loops); answers the stream id. */
	public interface PlayType {
		int play(SoundPool pool, int soundId);
	}

	/** Plays the sounds of a pool, loading each resource once. */
	public static class SoundPlayer {
		private final SoundPool mPool;
		private final SparseIntArray mLoaded = new SparseIntArray();

		public SoundPlayer(SoundPool pool) {
			mPool = pool;
		}

		private int load(int resId) {
			int id = mLoaded.get(resId);
			if (id == 0) {
				id = mPool.load(XApplication.getApplication(), resId, 1);
				mLoaded.put(resId, id);
			}
			return id;
		}

		public int playSound(int resId) {
			return mPool.play(load(resId), 1f, 1f, 1, 0, 1f);
		}

		public int playSound(int resId, PlayType type) {
			return type.play(mPool, load(resId));
		}

		public void release() {
			mPool.release();
			mLoaded.clear();
		}
	}

	private static int sSoundResId;
	private static SoundPlayer sPlayer;

	public static void setSoundResId(int resId) {
		sSoundResId = resId;
	}

	/** Plays the message sound set with setSoundResId. */
	@SuppressWarnings("deprecation")
	public static synchronized void playMessageSound() {
		if (sSoundResId == 0) {
			return;
		}
		if (sPlayer == null) {
			sPlayer = new SoundPlayer(new SoundPool(2, AudioManager.STREAM_NOTIFICATION, 0));
		}
		sPlayer.playSound(sSoundResId);
	}

	public static void vibrate() {
		Vibrator v = (Vibrator) XApplication.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		if (v != null) {
			v.vibrate(new long[] { 0, 200, 100, 200 }, -1);
		}
	}
}
