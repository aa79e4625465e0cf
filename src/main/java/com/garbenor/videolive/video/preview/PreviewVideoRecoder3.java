/*
 * Records the camera preview with the time/location watermark and the microphone into MP4 files
 * through MediaMuxerRunnable: preview frames and PCM go in as they come, the muxer encodes them.
 */
package com.garbenor.videolive.video.preview;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.SystemClock;

import com.garbenor.camera.XCamera;
import com.garbenor.camera.video.VideoRecoderListener;
import com.garbenor.waiqing.vediolive.LocationProvider;

import java.util.ArrayList;
import java.util.List;

public class PreviewVideoRecoder3 extends PreviewVideoEncoder implements PreviewVideoEngine, Camera.PreviewCallback {

	private static final int SAMPLE_RATE = 44100;

	private final Context mContext;
	private final List<VideoRecoderListener> mListeners = new ArrayList<VideoRecoderListener>();
	private Camera mCamera;
	private int mRotation;
	private String mVideoFile;
	private long mStartTime;
	private boolean mRecording;
	private LocationProvider mLocationProvider;
	private AudioThread mAudioThread;

	public PreviewVideoRecoder3(Context context) {
		mContext = context;
	}

	public void setLocationProvider(LocationProvider provider) {
		mLocationProvider = provider;
	}

	@Override
	public void release() {
		stopVideo();
		mListeners.clear();
	}

	@Override
	public void addVideoRecoderListener(VideoRecoderListener l) {
		if (!mListeners.contains(l)) {
			mListeners.add(l);
		}
	}

	@Override
	public void removeVideoRecoderListener(VideoRecoderListener l) {
		mListeners.remove(l);
	}

	@Override
	public void setCamera(Camera camera) {
		mCamera = camera;
	}

	@Override
	public void setRotation(int rotation) {
		mRotation = rotation;
	}

	/** Starts a new file: the running one ends and the next goes on. */
	@Override
	public synchronized boolean clipVideo() {
		if (!mRecording) {
			return false;
		}
		MediaMuxerRunnable.shortStopAndContinue();
		return true;
	}

	@Override
	public boolean isVideoRecording() {
		return mRecording;
	}

	@Override
	public synchronized boolean startVideo(String file) {
		if (mRecording) {
			return false;
		}
		Camera.Parameters p = XCamera.get().getParameters();
		if (p == null || p.getPreviewSize() == null) {
			for (VideoRecoderListener l : new ArrayList<VideoRecoderListener>(mListeners)) {
				l.onRecordError(this, 1);
			}
			return false;
		}
		mVideoFile = file;
		mRecording = true;
		mStartTime = SystemClock.uptimeMillis();
		MediaMuxerRunnable.startMuxer(mRotation, p.getPreviewSize(), p.getPreviewFrameRate(), null, null,
				DeviceNumType.Record, mLocationProvider);
		XCamera.get().addPreviewCallBack(this);
		mAudioThread = new AudioThread();
		mAudioThread.start();
		for (VideoRecoderListener l : new ArrayList<VideoRecoderListener>(mListeners)) {
			l.onRecordStart(this);
		}
		return true;
	}

	@Override
	public synchronized boolean stopVideo() {
		if (!mRecording) {
			return false;
		}
		mRecording = false;
		XCamera.get().removePreviewCallBack(this);
		if (mAudioThread != null) {
			mAudioThread.interrupt();
			mAudioThread = null;
		}
		String path = MediaMuxerRunnable.stopMuxer(false);
		if (path != null) {
			mVideoFile = path;
		}
		for (VideoRecoderListener l : new ArrayList<VideoRecoderListener>(mListeners)) {
			l.onRecordEnd(this);
		}
		return true;
	}

	@Override
	public String getVideoFile() {
		return mVideoFile;
	}

	@Override
	public long getVideoStartTime() {
		return mStartTime;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (mRecording && data != null) {
			MediaMuxerRunnable.addVideoFrameData(data, XCamera.getCameraId(), 0);
		}
	}

	/** Reads the microphone while recording and hands the PCM to the muxer. */
	private class AudioThread extends Thread {
		@Override
		public void run() {
			int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			if (size <= 0) {
				return;
			}
			AudioRecord record;
			try {
				record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT, size);
				record.startRecording();
			} catch (RuntimeException e) {
				return;
			}
			byte[] buffer = new byte[size];
			while (!isInterrupted() && mRecording) {
				int n = record.read(buffer, 0, buffer.length);
				if (n > 0) {
					byte[] chunk = new byte[n];
					System.arraycopy(buffer, 0, chunk, 0, n);
					MediaMuxerRunnable.addAudioFrameData(chunk, 1);
				}
			}
			record.stop();
			record.release();
		}
	}
}
