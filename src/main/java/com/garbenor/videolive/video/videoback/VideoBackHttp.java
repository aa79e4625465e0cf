/*
 * The server side of a video-back invitation: the invitation's id, the answer that the device
 * took it (reply), the refusal, and the close when it timed out.
 */
package com.garbenor.videolive.video.videoback;

import android.text.TextUtils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.http.impl.SimpleRunner;

import java.util.HashMap;

public class VideoBackHttp {

	public static final String ReplyUrl = "/live/invite/reply";
	public static final String RefuseUrl = "/live/invite/refuse";
	public static final String CloseUrl = "/live/invite/close";

	private static VideoBackHttp sInstance;

	public static synchronized VideoBackHttp getInstance() {
		if (sInstance == null) {
			sInstance = new VideoBackHttp();
		}
		return sInstance;
	}

	private String mVideoId;

	private VideoBackHttp() {
		new SimpleRunner(ReplyUrl).register();
		new SimpleRunner(RefuseUrl).register();
		new SimpleRunner(CloseUrl).register();
	}

	public void setVideoId(String id) {
		mVideoId = id;
	}

	public String getVideoId() {
		return mVideoId;
	}

	/** The invitation reached the device. */
	public void reply() {
		if (!TextUtils.isEmpty(mVideoId)) {
			AndroidEventManager.getInstance().pushEvent(ReplyUrl, params("id", mVideoId));
		}
	}

	/** The invitation timed out unanswered. */
	public void close() {
		if (!TextUtils.isEmpty(mVideoId)) {
			AndroidEventManager.getInstance().pushEvent(CloseUrl, params("id", mVideoId));
			mVideoId = null;
		}
	}

	private static HashMap<String, String> params(String... keyValues) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	public static void refuse(String id, String reason) {
		getInstance();
		AndroidEventManager.getInstance().pushEvent(RefuseUrl, params("id", id, "reason", reason));
		if (id != null && id.equals(getInstance().mVideoId)) {
			getInstance().mVideoId = null;
		}
	}
}
