/*
 * A live push (camera and microphone to the streaming server).
 */
package com.garbenor.videolive.video.videoback;

import com.garbenor.camera.CameraBasePlugin;

public interface VideoBackEngine extends CameraBasePlugin {
	void setRotation(int rotation);

	void release();

	String getRoomId();

	boolean isVideoBackRuning();

	boolean isVideoBackOpening();

	/** 1 opening, 2 running, 3 error, 4 closed. */
	int getStatus();

	boolean startVideoBack(int timeLimit);

	boolean stopVideoBack();

	String getVideoUrl();

	long getStartTime();

	void addVideoBackListener(VideoBackListener listener);

	void removeVideoBackListener(VideoBackListener listener);

	void setAudioEnable(boolean enable);

	void clipVideo();

	void onVideoBackError(int code, String msg);

	void onHeartBeatTimeOut();
}
