/*
 * Plays one voice at a time for the chat and record screens: a voice message (its downloaded
 * file) or any other VoicePath (a broadcast record). A message counts as played once it starts.
 * Listeners hear start, stop, error and completion; the start and error of a message also run
 * EventCode.VoicePlayStarted / VoicePlayErrored with the message, so screens can mark it read.
 */
package com.garbenor.im.messageprocessor;

import android.media.MediaPlayer;

import com.garbenor.common.voice.VoicePath;
import com.garbenor.common.voice.VoicePlayer;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.EventCode;
import com.garbenor.im.XMessage;

import java.util.concurrent.CopyOnWriteArrayList;

public class VoicePlayProcessor implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	/** The played message as a VoicePath, so listeners of both kinds get one type. */
	public static class MessageVoicePath implements VoicePath {
		private final XMessage mMessage;

		MessageVoicePath(XMessage message) {
			mMessage = message;
		}

		public XMessage getMessage() {
			return mMessage;
		}

		@Override
		public String getVoiceFilePath() {
			return mMessage.getFilePath();
		}
	}

	private static final VoicePlayProcessor sInstance = new VoicePlayProcessor();

	public static VoicePlayProcessor getInstance() {
		return sInstance;
	}

	private final CopyOnWriteArrayList<VoicePlayer.OnVoicePlayListener> mListeners =
			new CopyOnWriteArrayList<VoicePlayer.OnVoicePlayListener>();
	private MediaPlayer mPlayer;
	private VoicePath mPlaying;
	private int mUsers;

	/** One more user; release undoes it, and playing stops when none is left. */
	public synchronized void initial() {
		mUsers++;
	}

	public synchronized void release() {
		if (mUsers > 0 && --mUsers == 0) {
			stop();
			mListeners.clear();
		}
	}

	public void addVoicePlayListener(VoicePlayer.OnVoicePlayListener l) {
		mListeners.addIfAbsent(l);
	}

	public void removeVoicePlayListener(VoicePlayer.OnVoicePlayListener l) {
		mListeners.remove(l);
	}

	public synchronized boolean isPlaying() {
		return mPlaying != null;
	}

	public synchronized boolean isPlaying(XMessage msg) {
		return msg != null && mPlaying instanceof MessageVoicePath
				&& msg.getId().equals(((MessageVoicePath) mPlaying).getMessage().getId());
	}

	public synchronized boolean isPlaying(VoicePath vp) {
		return mPlaying != null && vp != null && mPlaying.getVoiceFilePath() != null
				&& mPlaying.getVoiceFilePath().equals(vp.getVoiceFilePath());
	}

	public void play(XMessage msg) {
		play(new MessageVoicePath(msg));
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
			for (VoicePlayer.OnVoicePlayListener l : mListeners) {
				l.onVoicePlayErrored(vp);
			}
			runEvent(EventCode.VoicePlayErrored, vp);
			return;
		}
		if (vp instanceof MessageVoicePath) {
			((MessageVoicePath) vp).getMessage().setPlayed(true);
		}
		for (VoicePlayer.OnVoicePlayListener l : mListeners) {
			l.onVoicePlayStarted(vp);
		}
		runEvent(EventCode.VoicePlayStarted, vp);
	}

	public synchronized void stop() {
		VoicePath vp = mPlaying;
		freePlayer();
		mPlaying = null;
		if (vp != null) {
			for (VoicePlayer.OnVoicePlayListener l : mListeners) {
				l.onVoicePlayStoped(vp);
			}
		}
	}

	private static void runEvent(int code, VoicePath vp) {
		Object param = vp instanceof MessageVoicePath ? ((MessageVoicePath) vp).getMessage() : vp;
		AndroidEventManager.getInstance().runEvent(code, param);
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
		for (VoicePlayer.OnVoicePlayListener l : mListeners) {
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
		for (VoicePlayer.OnVoicePlayListener l : mListeners) {
			l.onVoicePlayErrored(vp);
		}
		return true;
	}
}
