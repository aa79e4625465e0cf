/*
 * Stand-in for EasyPusher (RTSP pusher, native library): hardware video encoder feeding
 * the pusher and, when set, a local muxer; here frames go to the pusher raw.
 */
package org.easydarwin.push;

import android.content.Context;
import android.hardware.Camera;

import org.easydarwin.muxer.EasyMuxer;

public class XbConsumer implements VideoConsumer {

	private final Pusher mPusher;
	private EasyMuxer mMuxer;
	private int mOrientation;

	public XbConsumer(Context context, Pusher pusher) {
		mPusher = pusher;
	}

	public XbConsumer setMuxer(EasyMuxer muxer) {
		mMuxer = muxer;
		return this;
	}

	@Override
	public void onVideoStart(int width, int height) {
	}

	@Override
	public void onVideoStop() {
	}

	@Override
	public void setOrientation(int orientation) {
		mOrientation = orientation;
	}

	public void onPreviewFrame(Camera camera, int orientation, byte[] data, int degree, int format) {
		mPusher.push(data, 0, data.length, System.currentTimeMillis(), 1);
	}
}
