/*
 * Local recording of the live push: camera preview frames are encoded to H.264 here (MediaCodec)
 * and written with the push's encoded sound (addTrack / recordBuffer) into an MP4 (EasyMuxer).
 */
package com.garbenor.videolive.video;

import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.garbenor.videolive.video.codec.EasyMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

public class EasyVideoRecorder {

	/** Told of the sound the recording gets. */
	public interface VideoAudioListener {
		void onAudio(ByteBuffer buffer, MediaCodec.BufferInfo info);
	}

	private static final String MIME = "video/avc";

	private Camera mCamera;
	private int mRotation;
	private String mRecordPath;
	private VideoAudioListener mVideoAudioListener;
	private int mWidth;
	private int mHeight;
	private MediaCodec mEncoder;
	private EasyMuxer mMuxer;
	private boolean mUseAudio;
	private long mStartNanos;

	public void setCamera(Camera camera) {
		mCamera = camera;
	}

	public void setRotation(int rotation) {
		mRotation = rotation;
	}

	public void setRecordPath(String path) {
		mRecordPath = path;
	}

	public String getRecordPath() {
		return mRecordPath;
	}

	public void setVideoAudioListener(VideoAudioListener listener) {
		mVideoAudioListener = listener;
	}

	public void updateResolution(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	public synchronized void startRecord(boolean useAudio) throws IOException {
		mUseAudio = useAudio;
		mMuxer = new EasyMuxer(mRecordPath, 0);
		MediaFormat format = MediaFormat.createVideoFormat(MIME, mWidth, mHeight);
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
		format.setInteger(MediaFormat.KEY_BIT_RATE, mWidth * mHeight * 3);
		format.setInteger(MediaFormat.KEY_FRAME_RATE, 20);
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
		try {
			mEncoder = MediaCodec.createEncoderByType(MIME);
			mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			mEncoder.start();
		} catch (RuntimeException e) {
			mEncoder = null;
			throw new IOException(e);
		}
		mStartNanos = System.nanoTime();
	}

	public synchronized void stopRecord() {
		if (mEncoder != null) {
			try {
				mEncoder.stop();
			} catch (RuntimeException e) {
				// already stopped
			}
			mEncoder.release();
			mEncoder = null;
		}
		if (mMuxer != null) {
			mMuxer.release();
			mMuxer = null;
		}
	}

	/** The push's encoded sound format (video false). */
	public synchronized void addTrack(MediaFormat format, boolean video) {
		if (mMuxer != null && mUseAudio && !video) {
			mMuxer.addTrack(format, false);
		}
	}

	public synchronized void recordBuffer(ByteBuffer buffer, MediaCodec.BufferInfo info, boolean video) {
		if (mMuxer != null && mUseAudio && !video) {
			mMuxer.pumpStream(buffer, info, false);
			if (mVideoAudioListener != null) {
				mVideoAudioListener.onAudio(buffer, info);
			}
		}
	}

	/** An NV21 preview frame: to NV12 and into the encoder. */
	public synchronized void onPreviewFrame(int cameraId, byte[] data) {
		if (mEncoder == null || data == null) {
			return;
		}
		int in = mEncoder.dequeueInputBuffer(10000);
		if (in >= 0) {
			ByteBuffer buf = mEncoder.getInputBuffer(in);
			buf.clear();
			int ySize = mWidth * mHeight;
			int n = Math.min(data.length, buf.remaining());
			byte[] frame = data.clone();
			for (int i = ySize; i + 1 < frame.length; i += 2) {
				byte t = frame[i];
				frame[i] = frame[i + 1];
				frame[i + 1] = t;
			}
			buf.put(frame, 0, n);
			mEncoder.queueInputBuffer(in, 0, n, (System.nanoTime() - mStartNanos) / 1000, 0);
		}
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		int out;
		while ((out = mEncoder.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
			if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				mMuxer.addTrack(mEncoder.getOutputFormat(), true);
			} else if (out >= 0) {
				if (info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
					mMuxer.pumpStream(mEncoder.getOutputBuffer(out), info, true);
				}
				mEncoder.releaseOutputBuffer(out, false);
			}
		}
	}
}
