/*
 * Plays the voice messages of one chat screen in a row: when a voice ends, the next one that is
 * downloaded and not yet played starts; when that one is not downloaded yet, it is downloaded
 * (EventCode.DownloadMessageFile) and played once it arrives. The screen says which message comes
 * next; the processor follows the screen's life (created, started, paused, resumed, destroyed).
 */
package com.garbenor.im.messageprocessor;

import com.garbenor.common.voice.VoicePath;
import com.garbenor.common.voice.VoicePlayer;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.messageviewprovider.XMessageTypes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class VoiceMessagePlayProcessor implements EventManager.OnEventListener,
		VoicePlayer.OnVoicePlayListener {

	protected boolean mIsPaused;
	protected boolean mIsPlaying;
	protected boolean mIsStarted;
	/** The message being downloaded to be played next; null when none. */
	protected XMessage mDownloadingMessage;
	/** The screen's voice messages in list order, and each one's position in it. */
	protected final List<XMessage> mListVoiceMessage = new ArrayList<XMessage>();
	protected final Map<String, Integer> mMapMessageIdToPos = new HashMap<String, Integer>();

	public void onCreate() {
		AndroidEventManager.getInstance().addEventListener(EventCode.DownloadMessageFile, this);
		VoicePlayProcessor.getInstance().addVoicePlayListener(this);
	}

	public void start() {
		mIsStarted = true;
	}

	public void onResume() {
		mIsPaused = false;
	}

	public void onPause() {
		mIsPaused = true;
	}

	public void onDestroy() {
		mIsStarted = false;
		AndroidEventManager.getInstance().removeEventListener(EventCode.DownloadMessageFile, this);
		VoicePlayProcessor.getInstance().removeVoicePlayListener(this);
	}

	/** Takes the voice messages (type 2) of the screen's list, in its order. */
	public void setMessages(Collection<XMessage> messages) {
		mListVoiceMessage.clear();
		mMapMessageIdToPos.clear();
		for (XMessage m : messages) {
			if (m.getType() == XMessageTypes.VOICE) {
				mMapMessageIdToPos.put(m.getId(), mListVoiceMessage.size());
				mListVoiceMessage.add(m);
			}
		}
	}

	/** Forgets the messages and the one waiting for its download (the screen's list was cleared). */
	public void clear() {
		mListVoiceMessage.clear();
		mMapMessageIdToPos.clear();
		mDownloadingMessage = null;
	}

	public void requestDownloadVoice(XMessage msg) {
		mDownloadingMessage = msg;
		AndroidEventManager.getInstance().pushEvent(EventCode.DownloadMessageFile, msg);
	}

	/** The next voice to download after startMsgId, or null. */
	public abstract XMessage getNextNotDownloadedMessage(String startMsgId);

	/** The next downloaded voice after startMsgId that is not played yet, or null. */
	public abstract XMessage getNextDownloadedAndNotPlayedMessage(String startMsgId);

	@Override
	public void onEventRunEnd(Event event) {
	}

	@Override
	public void onVoicePlayStarted(VoicePath vp) {
		mIsPlaying = true;
	}

	@Override
	public void onVoicePlayStoped(VoicePath vp) {
		mIsPlaying = false;
	}

	@Override
	public void onVoicePlayErrored(VoicePath vp) {
		mIsPlaying = false;
	}

	@Override
	public void onVoicePlayCompletioned(VoicePath vp) {
		mIsPlaying = false;
	}
}
