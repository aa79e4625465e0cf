/*
 * Plays one voice clip at a time (MediaPlayer) and tells its listeners when a clip starts,
 * stops, fails or completes (outside its lock). A new play stops the clip playing.
 */
package com.garbenor.common.voice;

import android.media.MediaPlayer;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.EventCode;

import java.util.concurrent.CopyOnWriteArrayList;

public class VoicePlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	public interface OnVoicePlayListener {
		void onVoicePlayStarted(VoicePath vp);

		void onVoicePlayStoped(VoicePath vp);

		void onVoicePlayErrored(VoicePath vp);

		void onVoicePlayCompletioned(VoicePath vp);
	}

	private static final VoicePlayer sInstance = new VoicePlayer();

	public static VoicePlayer getInstance() {
		return sInstance;
	}

	protected final CopyOnWriteArrayList<OnVoicePlayListener> mListeners = new CopyOnWriteArrayList<OnVoicePlayListener>();
	private MediaPlayer mPlayer;
	protected VoicePath mPlaying;
	private int mUsers;

	/** One more user; release undoes it, and the player is freed when none is left. */
	public synchronized void initial() {
		mUsers++;
	}

	public synchronized void release() {
		if (mUsers > 0 && --mUsers == 0) {
			stop();
			onAllReleased();
		}
	}

	/** The last user released the player. */
	protected void onAllReleased() {
	}

	/** The clip started, before the listeners hear of it. */
	protected void onPlayStarted(VoicePath vp) {
	}

	/** What the start and error events carry for the clip. */
	protected Object getEventParam(VoicePath vp) {
		return vp;
	}

	public void addVoicePlayListener(OnVoicePlayListener l) {
		mListeners.addIfAbsent(l);
	}

	public void removeVoicePlayListener(OnVoicePlayListener l) {
		mListeners.remove(l);
	}

	public synchronized boolean isPlaying(VoicePath vp) {
		return mPlaying != null && vp != null && mPlaying.getVoiceFilePath() != null
				&& mPlaying.getVoiceFilePath().equals(vp.getVoiceFilePath());
	}

	public synchronized boolean isPlaying() {
		return mPlaying != null;
	}

	public synchronized void play(VoicePath vp) {
		stop();
		mPlaying = vp;
		try {
			mPlayer = new MediaPlayer();
			mPlayer.setOnCompletionListener(this);
			mPlayer.setOnErrorListener(this);
			mPlayer.setDataSource(vp.getVoiceFilePath());
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			freePlayer();
			mPlaying = null;
			for (OnVoicePlayListener l : mListeners) {
				l.onVoicePlayErrored(vp);
			}
			AndroidEventManager.getInstance().runEvent(EventCode.VoicePlayErrored, getEventParam(vp));
			return;
		}
		onPlayStarted(vp);
		for (OnVoicePlayListener l : mListeners) {
			l.onVoicePlayStarted(vp);
		}
		AndroidEventManager.getInstance().runEvent(EventCode.VoicePlayStarted, getEventParam(vp));
	}

	public synchronized void stop() {
		VoicePath vp = mPlaying;
		freePlayer();
		mPlaying = null;
		if (vp != null) {
			for (OnVoicePlayListener l : mListeners) {
				l.onVoicePlayStoped(vp);
			}
		}
	}

	private void freePlayer() {
		if (mPlayer != null) {
			try {
				mPlayer.stop();
			} catch (IllegalStateException ignored) {
				// never started
			}
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		VoicePath vp;
		synchronized (this) {
			vp = mPlaying;
			freePlayer();
			mPlaying = null;
		}
		for (OnVoicePlayListener l : mListeners) {
			l.onVoicePlayCompletioned(vp);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		VoicePath vp;
		synchronized (this) {
			vp = mPlaying;
			freePlayer();
			mPlaying = null;
		}
		for (OnVoicePlayListener l : mListeners) {
			l.onVoicePlayErrored(vp);
		}
		return true;
	}
}
