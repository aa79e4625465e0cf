/*
 * Encoder thread of the watermark recording's sound: PCM chunks in, AAC (MediaCodec) out to the
 * muxer's audio track. Also the frame wrapper and pool types of the recording threads.
 */
package com.garbenor.videolive.video.preview;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Vector;

public class AudioRunnable extends Thread {

	/** A frame of the recording threads' queues. */
	public static class ByteArrayWrapter extends com.garbenor.videolive.video.preview.ByteArrayWrapter {
	}

	/** Pool of frame wrappers; a recycled wrapper's buffer goes to the recycle listener. */
	public abstract static class ObjectPool<T extends ByteArrayWrapter> extends com.garbenor.videolive.video.preview.ObjectPool<T> {
		public ObjectPool(int poolSize) {
			super(poolSize);
		}
	}

	private static final String MIME = "audio/mp4a-latm";
	private static final int SAMPLE_RATE = 44100;
	private static final int BIT_RATE = 64000;

	private final WeakReference<MediaMuxerRunnable> mMuxer;
	private final List<ByteArrayWrapter> mFrames = new Vector<ByteArrayWrapter>();
	private final Object mLock = new Object();
	private final ObjectPool<ByteArrayWrapter> mPool = new ObjectPool<ByteArrayWrapter>(5) {
		@Override
		protected ByteArrayWrapter createT() {
			return new ByteArrayWrapter();
		}
	};
	private volatile boolean mExit;
	private MediaCodec mCodec;
	private long mStartNanos;

	public AudioRunnable(WeakReference<MediaMuxerRunnable> muxer) {
		mMuxer = muxer;
	}

	public void setRecyle(com.garbenor.videolive.video.preview.ObjectPool.byteArrayRecycle recycle) {
		mPool.setRecyle(recycle);
	}

	public void add(byte[] buffer, int length) {
		ByteArrayWrapter w = mPool.get();
		w.buffer = buffer;
		w.length = length;
		w.pts = System.nanoTime() / 1000;
		mFrames.add(w);
		synchronized (mLock) {
			mLock.notify();
		}
	}

	/** Drops the queued sound. */
	public void clean() {
		while (!mFrames.isEmpty()) {
			mPool.recycle(mFrames.remove(0));
		}
	}

	public void exit() {
		mExit = true;
		synchronized (mLock) {
			mLock.notify();
		}
	}

	@Override
	public void run() {
		try {
			MediaFormat format = MediaFormat.createAudioFormat(MIME, SAMPLE_RATE, 1);
			format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
			format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
			mCodec = MediaCodec.createEncoderByType(MIME);
			mCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			mCodec.start();
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			return;
		}
		mStartNanos = System.nanoTime();
		while (!mExit) {
			if (mFrames.isEmpty()) {
				synchronized (mLock) {
					try {
						mLock.wait(100);
					} catch (InterruptedException e) {
						break;
					}
				}
				continue;
			}
			ByteArrayWrapter w = mFrames.remove(0);
			encode(w.buffer, w.length);
			mPool.recycle(w);
		}
		try {
			mCodec.stop();
		} catch (RuntimeException e) {
			// already stopped
		}
		mCodec.release();
	}

	private void encode(byte[] data, int length) {
		int in = mCodec.dequeueInputBuffer(10000);
		if (in >= 0) {
			ByteBuffer buf = mCodec.getInputBuffer(in);
			buf.clear();
			int n = Math.min(length, buf.remaining());
			buf.put(data, 0, n);
			mCodec.queueInputBuffer(in, 0, n, (System.nanoTime() - mStartNanos) / 1000, 0);
		}
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		int out;
		while ((out = mCodec.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
			MediaMuxerRunnable muxer = mMuxer.get();
			if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				if (muxer != null) {
					muxer.setMediaFormat(MediaMuxerRunnable.TRACK_AUDIO, mCodec.getOutputFormat());
				}
			} else if (out >= 0) {
				if (muxer != null && info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
					muxer.addAudioMuxerDataAsy(MediaMuxerRunnable.TRACK_AUDIO, mCodec.getOutputBuffer(out), info);
				}
				mCodec.releaseOutputBuffer(out, false);
			}
		}
	}
}
