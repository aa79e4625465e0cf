/*
 * Told of a live push: start, progress, failure, end.
 */
package com.garbenor.videolive.video.videoback;

public interface VideoBackListener {
	void onVideoBackStart(VideoBackEngine engine);

	void onVideoBackEnd(VideoBackEngine engine);

	void onVideoBackError(VideoBackEngine engine, int code, String msg);

	void onProgress(VideoBackEngine engine, String text, int value);
}
