/*
 * Writes encoded video and sound to an MP4 file with MediaMuxer, starting a new file when the given
 * duration has passed.
 */
package com.garbenor.videolive.video.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class EasyMuxer {

	private final String mBasePath;
	private final long mDurationMillis;
	private MediaMuxer mMuxer;
	private MediaFormat mVideoFormat;
	private MediaFormat mAudioFormat;
	private int mVideoTrack = -1;
	private int mAudioTrack = -1;
	private boolean mStarted;
	private long mFileStart;
	private int mIndex;
	private File mFile;

	public EasyMuxer(String path, long durationMillis) {
		mBasePath = path.endsWith(".mp4") ? path.substring(0, path.length() - 4) : path;
		mDurationMillis = durationMillis;
	}

	public synchronized void addTrack(MediaFormat format, boolean video) {
		if (video) {
			mVideoFormat = format;
		} else {
			mAudioFormat = format;
		}
		open();
	}

	private void open() {
		if (mMuxer != null || mVideoFormat == null && mAudioFormat == null) {
			return;
		}
		try {
			mFile = new File(mBasePath + (mIndex++ == 0 ? "" : "_" + mIndex) + ".mp4");
			mFile.getParentFile().mkdirs();
			mMuxer = new MediaMuxer(mFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			mVideoTrack = mVideoFormat == null ? -1 : mMuxer.addTrack(mVideoFormat);
			mAudioTrack = mAudioFormat == null ? -1 : mMuxer.addTrack(mAudioFormat);
			mMuxer.start();
			mStarted = true;
			mFileStart = System.currentTimeMillis();
		} catch (IOException e) {
			e.printStackTrace();
			mMuxer = null;
		}
	}

	public synchronized void pumpStream(ByteBuffer buffer, MediaCodec.BufferInfo info, boolean video) {
		if (!mStarted) {
			return;
		}
		int track = video ? mVideoTrack : mAudioTrack;
		if (track >= 0) {
			mMuxer.writeSampleData(track, buffer, info);
		}
		if (mDurationMillis > 0 && System.currentTimeMillis() - mFileStart > mDurationMillis
				&& (!video || (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0)) {
			release();
			open();
		}
	}

	public synchronized void release() {
		if (mMuxer != null) {
			if (mStarted) {
				mMuxer.stop();
			}
			mMuxer.release();
			mMuxer = null;
			mStarted = false;
		}
	}

	public File getRecordFile() {
		return mFile;
	}
}
