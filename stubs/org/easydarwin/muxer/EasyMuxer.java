/*
 * Stand-in for EasyPusher (RTSP pusher, native library): writes the encoded streams to
 * an MP4 file with the platform's MediaMuxer, starting a new file after the given duration.
 */
package org.easydarwin.muxer;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class EasyMuxer {

	private final String mPath;
	private final long mDurationMillis;
	private MediaMuxer mMuxer;
	private int mVideoTrack = -1;
	private int mAudioTrack = -1;
	private boolean mStarted;
	private File mFile;

	/** Declares IOException as the real one does (its callers catch it); the file opens with the first track. */
	public EasyMuxer(String path, long durationMillis) throws IOException {
		mPath = path;
		mDurationMillis = durationMillis;
	}

	public synchronized void addTrack(MediaFormat format, boolean video) {
		try {
			if (mMuxer == null) {
				mFile = new File(mPath.endsWith(".mp4") ? mPath : mPath + ".mp4");
				mFile.getParentFile().mkdirs();
				mMuxer = new MediaMuxer(mFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			}
			int track = mMuxer.addTrack(format);
			if (video) {
				mVideoTrack = track;
			} else {
				mAudioTrack = track;
			}
			if (mVideoTrack >= 0 && mAudioTrack >= 0 && !mStarted) {
				mMuxer.start();
				mStarted = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public synchronized void pumpStream(ByteBuffer buffer, MediaCodec.BufferInfo info, boolean video) {
		if (mStarted) {
			mMuxer.writeSampleData(video ? mVideoTrack : mAudioTrack, buffer, info);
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
			mVideoTrack = mAudioTrack = -1;
		}
	}

	public File getRecordFile() {
		return mFile;
	}

	public long getDurationMillis() {
		return mDurationMillis;
	}
}
