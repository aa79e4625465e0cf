/*
 * The camera service's watermark recording (a PreviewVideoRecoder3 with the service as location
 * provider); tells the service when the recording runs.
 */
package com.garbenor.videolive.video.preview;

import android.hardware.Camera;

import com.garbenor.camera.CameraService;
import com.garbenor.camera.CameraServicePlugin;
import com.garbenor.camera.video.VideoEngine;
import com.garbenor.camera.video.VideoRecoderListener;
import com.garbenor.waiqing.vediolive.LocationProvider;

public class PreviewVideoServicePlugin implements CameraServicePlugin<CameraService>, PreviewVideoEngine, VideoRecoderListener {

	private PreviewVideoRecoder3 mRecorder;

	@Override
	public void onAttachService(CameraService service) {
		mRecorder = new PreviewVideoRecoder3(service);
		if (service instanceof LocationProvider) {
			mRecorder.setLocationProvider((LocationProvider) service);
		}
		mRecorder.addVideoRecoderListener(this);
	}

	@Override
	public void onServiceDestory() {
		if (mRecorder != null) {
			mRecorder.release();
		}
	}

	@Override
	public void onRecordStart(VideoEngine engine) {
	}

	@Override
	public void onRecordEnd(VideoEngine engine) {
	}

	@Override
	public void onRecordError(VideoEngine engine, int what) {
	}

	@Override
	public void release() {
		mRecorder.release();
	}

	@Override
	public void addVideoRecoderListener(VideoRecoderListener l) {
		mRecorder.addVideoRecoderListener(l);
	}

	@Override
	public void removeVideoRecoderListener(VideoRecoderListener l) {
		mRecorder.removeVideoRecoderListener(l);
	}

	@Override
	public void setCamera(Camera camera) {
		mRecorder.setCamera(camera);
	}

	@Override
	public void setRotation(int rotation) {
		mRecorder.setRotation(rotation);
	}

	@Override
	public boolean clipVideo() {
		return mRecorder.clipVideo();
	}

	@Override
	public boolean isVideoRecording() {
		return mRecorder != null && mRecorder.isVideoRecording();
	}

	@Override
	public boolean startVideo(String file) {
		return mRecorder.startVideo(file);
	}

	@Override
	public boolean stopVideo() {
		return mRecorder.stopVideo();
	}

	@Override
	public String getVideoFile() {
		return mRecorder.getVideoFile();
	}

	@Override
	public long getVideoStartTime() {
		return mRecorder.getVideoStartTime();
	}
}
