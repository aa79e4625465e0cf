/*
 * Runs EventCode.DownloadMessageFile: fetches the file of the message (first param), a voice
 * record's download url or else the message's url, to the message's file path. The message shows
 * as downloading meanwhile and as downloaded once the file is whole; a broken transfer leaves no
 * file behind, so the message can be fetched again.
 */
package com.garbenor.im;

import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;

import java.io.File;

public class MessageFileDownloadRunner extends XHttpRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		XMessage msg = (XMessage) event.getParamAtIndex(0);
		String url = TextUtils.isEmpty(msg.getVoiceDownloadUrl()) ? msg.getUrl() : msg.getVoiceDownloadUrl();
		msg.setDownloading(true);
		try {
			doDownload(event, url, msg.getFilePath());
		} finally {
			msg.setDownloading(false);
			if (event.isSuccess()) {
				msg.setDownloaded();
			} else {
				new File(msg.getFilePath()).delete();
			}
		}
	}
}
