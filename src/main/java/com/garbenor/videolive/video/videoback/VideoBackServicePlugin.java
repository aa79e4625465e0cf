/*
 * The camera service's live push: an RTSP push engine (EasyVideoBackEngine with a local copy
 * recorder) whose start, end, failures and lost heartbeats go to the service's VideoBackListenerPlugins.
 */
package com.garbenor.videolive.video.videoback;

import com.garbenor.camera.CameraService;
import com.garbenor.camera.CameraServicePlugin;
import com.garbenor.videolive.video.EasyPreviewVideoEngine;
import com.garbenor.videolive.video.EasyVideoBackEngine;

public class VideoBackServicePlugin implements CameraServicePlugin<CameraService>, VideoBackEngine, VideoBackListener {

	private CameraService mService;
	private VideoBackEngine mEngine;

	/** The engine to use; by default an RTSP push with a local copy. */
	protected VideoBackEngine createEngine(CameraService service) {
		return new EasyVideoBackEngine(service, new EasyPreviewVideoEngine(service, true));
	}

	@Override
	public void onAttachService(CameraService service) {
		mService = service;
		mEngine = createEngine(service);
		mEngine.addVideoBackListener(this);
	}

	@Override
	public void onServiceDestory() {
		if (mEngine != null) {
			if (mEngine.isVideoBackRuning() || mEngine.isVideoBackOpening()) {
				mEngine.stopVideoBack();
			}
			mEngine.removeVideoBackListener(this);
			mEngine.release();
		}
	}

	// ---------------- engine events to the service ----------------

	@Override
	public void onVideoBackStart(VideoBackEngine engine) {
		for (VideoBackListenerPlugin p : mService.getPlugins(VideoBackListenerPlugin.class)) {
			p.onVideoBackStart(this);
		}
	}

	@Override
	public void onVideoBackEnd(VideoBackEngine engine) {
		for (VideoBackListenerPlugin p : mService.getPlugins(VideoBackListenerPlugin.class)) {
			p.onVideoBackEnd(this);
		}
	}

	@Override
	public void onVideoBackError(VideoBackEngine engine, int code, String msg) {
		for (VideoBackListenerPlugin p : mService.getPlugins(VideoBackListenerPlugin.class)) {
			p.onVideoBackError(this, code, msg);
		}
	}

	@Override
	public void onProgress(VideoBackEngine engine, String text, int value) {
	}

	// ---------------- the engine ----------------

	@Override
	public void setRotation(int rotation) {
		mEngine.setRotation(rotation);
	}

	@Override
	public void release() {
		mEngine.release();
	}

	@Override
	public String getRoomId() {
		return mEngine.getRoomId();
	}

	@Override
	public boolean isVideoBackRuning() {
		return mEngine != null && mEngine.isVideoBackRuning();
	}

	@Override
	public boolean isVideoBackOpening() {
		return mEngine != null && mEngine.isVideoBackOpening();
	}

	@Override
	public int getStatus() {
		return mEngine == null ? 4 : mEngine.getStatus();
	}

	@Override
	public boolean startVideoBack(int timeLimit) {
		return mEngine.startVideoBack(timeLimit);
	}

	@Override
	public boolean stopVideoBack() {
		return mEngine.stopVideoBack();
	}

	@Override
	public String getVideoUrl() {
		return mEngine.getVideoUrl();
	}

	@Override
	public long getStartTime() {
		return mEngine.getStartTime();
	}

	@Override
	public void addVideoBackListener(VideoBackListener listener) {
		mEngine.addVideoBackListener(listener);
	}

	@Override
	public void removeVideoBackListener(VideoBackListener listener) {
		mEngine.removeVideoBackListener(listener);
	}

	@Override
	public void setAudioEnable(boolean enable) {
		mEngine.setAudioEnable(enable);
	}

	@Override
	public void clipVideo() {
		mEngine.clipVideo();
	}

	@Override
	public void onVideoBackError(int code, String msg) {
		mEngine.onVideoBackError(code, msg);
	}

	@Override
	public void onHeartBeatTimeOut() {
		mEngine.onHeartBeatTimeOut();
		for (VideoBackListenerPlugin p : mService.getPlugins(VideoBackListenerPlugin.class)) {
			p.onHeartBeatTimeOut(this);
		}
	}
}
