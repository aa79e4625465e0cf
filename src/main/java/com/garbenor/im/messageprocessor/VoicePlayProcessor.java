/*
 * Plays one voice at a time for the chat and record screens: a voice message (its downloaded
 * file) or any other VoicePath (a broadcast record). A message counts as played once it starts.
 * Listeners hear start, stop, error and completion; the start and error of a message also run
 * EventCode.VoicePlayStarted / VoicePlayErrored with the message, so screens can mark it read.
 */
package com.garbenor.im.messageprocessor;

import com.garbenor.common.voice.VoicePath;
import com.garbenor.common.voice.VoicePlayer;
import com.garbenor.im.XMessage;

public class VoicePlayProcessor extends VoicePlayer {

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

	@Override
	protected void onAllReleased() {
		mListeners.clear();
	}

	public synchronized boolean isPlaying(XMessage msg) {
		return msg != null && mPlaying instanceof MessageVoicePath
				&& msg.getId().equals(((MessageVoicePath) mPlaying).getMessage().getId());
	}

	public void play(XMessage msg) {
		play(new MessageVoicePath(msg));
	}

	@Override
	protected void onPlayStarted(VoicePath vp) {
		if (vp instanceof MessageVoicePath) {
			((MessageVoicePath) vp).getMessage().setPlayed(true);
		}
	}

	@Override
	protected Object getEventParam(VoicePath vp) {
		return vp instanceof MessageVoicePath ? ((MessageVoicePath) vp).getMessage() : vp;
	}
}
