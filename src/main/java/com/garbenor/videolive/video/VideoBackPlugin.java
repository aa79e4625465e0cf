/*
 * The camera screen's side of the live push: finds the push of the bound camera service and tells
 * its listener (the screen's VideoLiveManager) of the push's progress and end.
 */
package com.garbenor.videolive.video;


import com.garbenor.camera.CameraService;
import com.garbenor.camera.CameraServiceActivityPlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.videolive.video.videoback.VideoBackEngine;
import com.garbenor.videolive.video.videoback.VideoBackListener;
import com.garbenor.videolive.video.videoback.VideoBackListener2;

import java.util.ArrayList;
import java.util.List;

public class VideoBackPlugin extends ActivityPlugin<BaseActivity> implements CameraServiceActivityPlugin, VideoBackListener {

	private VideoBackEngine mEngine;
	private VideoBackListener2 mListener;
	private boolean mConnecting;
	private boolean mAudioEnable = true;
	private final List<String> mUsers = new ArrayList<String>();

	public void setVideoBackListener(VideoBackListener2 listener) {
		mListener = listener;
	}

	@Override
	public void onAttachService(CameraService service) {
		mEngine = service.get(VideoBackEngine.class);
		if (mEngine != null) {
			mEngine.addVideoBackListener(this);
		}
	}

	@Override
	public void onDeathService(CameraService service) {
		if (mEngine != null) {
			mEngine.removeVideoBackListener(this);
			mEngine = null;
		}
	}

	/** Starts the push (mix: time limit in seconds, 0 none). */
	public void start(int mix) {
		if (mEngine != null) {
			mConnecting = true;
			mEngine.setAudioEnable(mAudioEnable);
			if (!mEngine.startVideoBack(mix)) {
				mConnecting = false;
			}
		}
	}

	public void stopPusher() {
		mConnecting = false;
		if (mEngine != null) {
			mEngine.stopVideoBack();
		}
	}

	public boolean isRuning() {
		return mEngine != null && mEngine.isVideoBackRuning();
	}

	public boolean isConnecting() {
		return mConnecting || (mEngine != null && mEngine.isVideoBackOpening());
	}

	/** The push's status (see VideoBackEngine.getStatus); 4 without a service. */
	public int getStatus() {
		return mEngine == null ? 4 : mEngine.getStatus();
	}

	public void setAudioEnable(boolean enable) {
		mAudioEnable = enable;
		if (mEngine != null) {
			mEngine.setAudioEnable(enable);
		}
	}

	/** Who watches the push (the pusher counts as one). */
	public List<String> getUsers() {
		return mUsers;
	}

	public int getViewNumber() {
		return Math.max(0, mUsers.size() - 1);
	}

	public void onHeartBeatTimeOut() {
		if (mEngine != null) {
			mEngine.onHeartBeatTimeOut();
		}
	}

	@Override
	public void onVideoBackStart(VideoBackEngine engine) {
		mConnecting = false;
		if (mListener != null) {
			mListener.onVideoBackStart(engine);
		}
	}

	@Override
	public void onVideoBackEnd(VideoBackEngine engine) {
		mConnecting = false;
		mUsers.clear();
		if (mListener != null) {
			mListener.onVideoBackEnd(engine);
		}
	}

	@Override
	public void onVideoBackError(VideoBackEngine engine, int code, String msg) {
		mConnecting = false;
		if (mListener != null) {
			mListener.onVideoBackError(engine, code, msg);
		}
	}

	@Override
	public void onProgress(VideoBackEngine engine, String text, int value) {
		if (mListener != null) {
			mListener.onProgress(engine, text, value);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mEngine != null) {
			mEngine.removeVideoBackListener(this);
		}
	}

}
