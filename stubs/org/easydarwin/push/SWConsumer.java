/*
 * Stand-in for EasyPusher (RTSP pusher, native library): software (x264) video encoder
 * feeding the pusher; here it counts the frames it is given and hands them to the pusher raw.
 */
package org.easydarwin.push;

import android.content.Context;
import android.hardware.Camera;

public class SWConsumer implements VideoConsumer {

	private final Pusher mPusher;
	private int mWidth;
	private int mHeight;
	private int mOrientation;
	private long mFrames;

	public SWConsumer(Context context, Pusher pusher) {
		mPusher = pusher;
	}

	@Override
	public void onVideoStart(int width, int height) {
		mWidth = width;
		mHeight = height;
		mFrames = 0;
	}

	@Override
	public void onVideoStop() {
	}

	@Override
	public void setOrientation(int orientation) {
		mOrientation = orientation;
	}

	public void onPreviewFrame(Camera camera, int orientation, byte[] data, int degree, int format) {
		mFrames++;
		mPusher.push(data, 0, data.length, System.currentTimeMillis(), 1);
	}

	public long getFrameCount() {
		return mFrames;
	}
}
