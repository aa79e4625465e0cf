/*
 * The usual chaining of voice messages: after a voice message ends, the next downloaded unplayed
 * one plays, else the next one not downloaded is fetched; a fetched message plays when its
 * download succeeds, and a failed fetch moves on to the one after it. Nothing chains while the
 * screen is paused or the processor is not started.
 */
package com.garbenor.im.messageprocessor;

import com.garbenor.common.voice.VoicePath;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.im.XMessage;

public abstract class VoiceMessageNormalPlayProcessor extends VoiceMessagePlayProcessor {

	@Override
	public void onEventRunEnd(Event event) {
		if (event.getEventCode() != EventCode.DownloadMessageFile) {
			return;
		}
		XMessage msg = event.findParam(XMessage.class);
		if (msg == null || mDownloadingMessage == null || !msg.getId().equals(mDownloadingMessage.getId())) {
			return;
		}
		mDownloadingMessage = null;
		if (mIsPaused || !mIsStarted) {
			return;
		}
		if (event.isSuccess()) {
			if (!mIsPlaying) {
				VoicePlayProcessor.getInstance().play(msg);
			}
		} else {
			XMessage next = getNextNotDownloadedMessage(msg.getId());
			if (next != null) {
				requestDownloadVoice(next);
			}
		}
	}

	@Override
	public void onVoicePlayCompletioned(VoicePath vp) {
		super.onVoicePlayCompletioned(vp);
		if (mIsPaused || !mIsStarted || !(vp instanceof VoicePlayProcessor.MessageVoicePath)) {
			return;
		}
		String id = ((VoicePlayProcessor.MessageVoicePath) vp).getMessage().getId();
		XMessage next = getNextDownloadedAndNotPlayedMessage(id);
		if (next != null) {
			VoicePlayProcessor.getInstance().play(next);
		} else {
			next = getNextNotDownloadedMessage(id);
			if (next != null) {
				requestDownloadVoice(next);
			}
		}
	}
}
