/*
 * Records the camera to an MP4 with MediaRecorder (camera picture, microphone sound); tells its
 * listeners when recording starts, ends or fails.
 */
package com.garbenor.camera;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class XVideoRecorder implements MediaRecorder.OnErrorListener {

	public interface OnVideoRecoderListener {
		void onRecordStart(XVideoRecorder recorder);

		void onRecordEnd(XVideoRecorder recorder);

		void onRecordError(XVideoRecorder recorder, int what);
	}

	private final Activity mActivity;
	private final List<OnVideoRecoderListener> mListeners = new ArrayList<OnVideoRecoderListener>();
	private Camera mCamera;
	private MediaRecorder mRecorder;
	private int mOrientationHint;
	private String mVideoFile;

	public XVideoRecorder(Activity activity) {
		mActivity = activity;
	}

	public void addOnVideoRecoderListener(OnVideoRecoderListener l) {
		if (!mListeners.contains(l)) {
			mListeners.add(l);
		}
	}

	public void removeVideoRecoderListener(OnVideoRecoderListener l) {
		mListeners.remove(l);
	}

	public void setCamera(Camera camera) {
		mCamera = camera;
	}

	public void setOrientationHint(int degrees) {
		mOrientationHint = degrees;
	}

	public boolean startRecord() {
		return startRecord(CameraFile.generateVideoFilePath());
	}

	public boolean startRecord(String filePath) {
		if (mRecorder != null || mCamera == null) {
			return false;
		}
		mVideoFile = filePath;
		new File(filePath).getParentFile().mkdirs();
		MediaRecorder r = new MediaRecorder();
		try {
			mCamera.unlock();
			r.setCamera(mCamera);
			r.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			r.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			r.setProfile(CamcorderProfile.get(XCamera.getCameraId(), CamcorderProfile.QUALITY_HIGH));
			r.setOrientationHint(mOrientationHint);
			r.setOutputFile(filePath);
			r.setOnErrorListener(this);
			r.prepare();
			r.start();
		} catch (Exception e) {
			r.release();
			relockCamera();
			for (OnVideoRecoderListener l : new ArrayList<OnVideoRecoderListener>(mListeners)) {
				l.onRecordError(this, MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN);
			}
			return false;
		}
		mRecorder = r;
		for (OnVideoRecoderListener l : new ArrayList<OnVideoRecoderListener>(mListeners)) {
			l.onRecordStart(this);
		}
		return true;
	}

	/** Stops a running recording; false when none ran. */
	public boolean stopRecord() {
		if (mRecorder == null) {
			return false;
		}
		MediaRecorder r = mRecorder;
		mRecorder = null;
		try {
			r.stop();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		r.release();
		relockCamera();
		for (OnVideoRecoderListener l : new ArrayList<OnVideoRecoderListener>(mListeners)) {
			l.onRecordEnd(this);
		}
		return true;
	}

	private void relockCamera() {
		if (mCamera != null) {
			try {
				mCamera.reconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isRecoding() {
		return mRecorder != null;
	}

	public String getVideoFile() {
		return mVideoFile;
	}

	/** The result of a video pick: the recorded file. */
	public Intent getReslutIntent() {
		Intent intent = new Intent();
		if (mVideoFile != null) {
			intent.setData(Uri.fromFile(new File(mVideoFile)));
		}
		return intent;
	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		stopRecord();
		for (OnVideoRecoderListener l : new ArrayList<OnVideoRecoderListener>(mListeners)) {
			l.onRecordError(this, what);
		}
	}
}
