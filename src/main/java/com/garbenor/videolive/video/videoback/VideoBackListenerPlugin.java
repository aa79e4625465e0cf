/*
 * Camera service plug-in (or the service) told of the live push of its engine.
 */
package com.garbenor.videolive.video.videoback;

import com.garbenor.camera.CameraBasePlugin;

public interface VideoBackListenerPlugin extends CameraBasePlugin {
	void onVideoBackStart(VideoBackEngine engine);

	void onVideoBackEnd(VideoBackEngine engine);

	void onVideoBackError(VideoBackEngine engine, int code, String error);

	void onVideoBackHttp(int code, String log);

	void onHeartBeatTimeOut(VideoBackEngine engine);
}
