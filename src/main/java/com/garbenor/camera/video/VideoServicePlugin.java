/*
 * Connects a CameraService to one VideoRecorder. On attach it creates the recorder and registers
 * itself as the recorder's prepare and record listener. It forwards camera open and close,
 * rotation, listener and recording calls to the recorder, and relays each record event to every
 * VideoRecoderListenerPlugin the service holds. Shutdown broadcasts, camera close and service
 * destruction stop any recording in progress, and service destruction also releases the recorder.
 */
package com.garbenor.camera.video;

import android.content.Intent;
import android.hardware.Camera;

import com.garbenor.camera.CameraService;
import com.garbenor.camera.CameraServicePlugin;

import java.util.Iterator;

public class VideoServicePlugin implements CameraServicePlugin<CameraService>,
		CameraService.OnBroadcastReceiverPlugin,CameraService.CameraListenerPlugin,VideoEngine,VideoRecoderListener,VideoRecorder.OnPrepareListener{

	public interface OnPrepareListener{
		void onPrepare(VideoServicePlugin plugin);
	}
	
	CameraService mCameraService;
	OnPrepareListener mOnPrepareListener;
	/**
	 * Created only in onAttachService and set to null by release, after which the guarded methods
	 * below return false, 0 or null, or do nothing.
	 */
	VideoRecorder mVideoRecorder;
	@Override
	public void onAttachService(CameraService service) {
		mCameraService = service;
		mVideoRecorder = new VideoRecorder(mCameraService);
		mVideoRecorder.setOnPerpareListener(this);
		mVideoRecorder.addVideoRecoderListener(this);
	}
	
	public VideoRecorder getVideoRecorder() {
		return mVideoRecorder;
	}
	
	/**
	 * Does nothing when no recording is active or the recorder has already been released.
	 */
	protected void onExceptionExit(){
		if (isVideoRecording()) {
			stopVideo();
		}
	}
	
	@Override
	public void onServiceDestory() {
		onExceptionExit();
		// Stopping must come first: release nulls the recorder, after which isVideoRecording
		// reports false and the recording could no longer be stopped here.
		release();
	}

	@Override
	public boolean clipVideo() {
		if (mVideoRecorder != null) {
			return mVideoRecorder.clipVideo();
		}
		return false;
	}

	@Override
	public boolean startVideo(String filePath) {
		if (mOnPrepareListener != null) {
			// The listener runs before recording begins, so it can configure the plugin, for
			// example through getVideoRecorder, ahead of the start.
			mOnPrepareListener.onPrepare(this);
		}
		return mVideoRecorder.startVideo(filePath);
	}

	@Override
	public boolean stopVideo() {
		return mVideoRecorder.stopVideo();
	}

	@Override
	public boolean isVideoRecording() {
		return mVideoRecorder == null?false:mVideoRecorder.isVideoRecording();
	}

	@Override
	public long getVideoStartTime() {
		return mVideoRecorder == null?0:mVideoRecorder.getVideoStartTime();
	}

	/**
	 * No action is taken on the recorder's prepare callback.
	 */
	@Override
	public void onPrepare(VideoRecorder recorder) {
	}
	
	@Override
	public void onBroadcastReceive(CameraService service, Intent intent) {
		if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
			onExceptionExit();
		}
	}

	@Override
	public void onCameraOpend(Camera camera) {
		if (mVideoRecorder != null) {
			mVideoRecorder.setCamera(camera);
		}
	}

	@Override
	public void onCameraClosed() {
		// The recording is stopped while the recorder still holds the camera, before the camera is
		// cleared.
		onExceptionExit();
		if (mVideoRecorder != null) {
			mVideoRecorder.setCamera(null);
		}
	}
	
	@Override
	public void setRotation(int rotation){
		if (mVideoRecorder != null) {
			mVideoRecorder.setRotation(rotation);
		}
	}

	@Override
	public String getVideoFile() {
		if (mVideoRecorder != null) {
			return mVideoRecorder.getVideoFile();
		}
		return null;
	}

	@Override
	public void addVideoRecoderListener(VideoRecoderListener listener) {
		if (mVideoRecorder != null) {
			mVideoRecorder.addVideoRecoderListener(listener);
		}
	}

	@Override
	public void removeVideoRecoderListener(VideoRecoderListener listener) {
		if (mVideoRecorder != null) {
			mVideoRecorder.removeVideoRecoderListener(listener);
		}
	}

	@Override
	public void setCamera(Camera camera) {
		if (mVideoRecorder != null) {
			mVideoRecorder.setCamera(camera);
		}
	}

	@Override
	public void release() {
		if (mVideoRecorder != null) {
			// Unregisters this plugin so the recorder no longer sends it record events.
			mVideoRecorder.removeVideoRecoderListener(this);
			mVideoRecorder.release();
			mVideoRecorder = null;
		}
	}

	@Override
	public void onRecordStart(VideoEngine engine) {
		// The plugin list is fetched from the service on every event, so plugins added after
		// attach are included.
		Iterator<VideoRecoderListenerPlugin> iterator = mCameraService.getPlugins(VideoRecoderListenerPlugin.class).iterator();
		while (iterator.hasNext()) {
			VideoRecoderListenerPlugin plugin = iterator.next();
			plugin.onRecordStart(engine);
		}
	}

	@Override
	public void onRecordEnd(VideoEngine engine) {
		Iterator<VideoRecoderListenerPlugin> iterator = mCameraService.getPlugins(VideoRecoderListenerPlugin.class).iterator();
		while (iterator.hasNext()) {
			VideoRecoderListenerPlugin plugin = iterator.next();
			plugin.onRecordEnd(engine);
		}
	}

	@Override
	public void onRecordError(VideoEngine engine, int what) {
		Iterator<VideoRecoderListenerPlugin> iterator = mCameraService.getPlugins(VideoRecoderListenerPlugin.class).iterator();
		while (iterator.hasNext()) {
			VideoRecoderListenerPlugin plugin = iterator.next();
			plugin.onRecordError(engine, what);
		}
	}
	
	/**
	 * Returns this for chaining; it takes effect only for startVideo calls made after it is set.
	 */
	public VideoServicePlugin setOnPrepareListener(OnPrepareListener l){
		mOnPrepareListener = l;
		return this;
	}
}
