/*
 * Stand-in for EasyPusher (RTSP pusher, native library): microphone to AAC for the pusher
 * and the local muxer. Here no audio is captured (the push never starts); it keeps the settings.
 */
package org.easydarwin.audio;

import android.media.MediaCodec;
import android.media.MediaFormat;

import org.easydarwin.muxer.EasyMuxer;
import org.easydarwin.push.Pusher;

import java.nio.ByteBuffer;

public class AudioStream {

	public interface AudioListenner {
		void pumpStream(ByteBuffer buffer, MediaCodec.BufferInfo info);

		void addTrack(MediaFormat mediaFormat);
	}

	private final Pusher mPusher;
	private EasyMuxer mMuxer;
	private AudioListenner mListener;
	private boolean mEnable = true;
	private boolean mRecording;

	public AudioStream(Pusher pusher) {
		mPusher = pusher;
	}

	public void setMuxer(EasyMuxer muxer) {
		mMuxer = muxer;
	}

	public void setAudioListenner(AudioListenner listener) {
		mListener = listener;
	}

	public void setAudioEnable(boolean enable) {
		mEnable = enable;
	}

	public void startRecord() {
		mRecording = true;
	}

	public void stop() {
		mRecording = false;
	}

	public boolean isRecording() {
		return mRecording;
	}
}
