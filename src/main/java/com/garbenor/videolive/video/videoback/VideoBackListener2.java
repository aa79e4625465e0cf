/*
 * Told of a live push including the server's answers and lost heartbeats.
 */
package com.garbenor.videolive.video.videoback;

public interface VideoBackListener2 extends VideoBackListener {
	void onVideoBackHttp(VideoBackEngine engine, int code, String log);

	void onHeartBeatTimeOut(VideoBackEngine engine);
}
