/*
 * Stand-in for EasyPusher (RTSP pusher, native library). The library checks its
 * activation key natively; no key can be verified here, so every push is refused with the
 * invalid-key code (-1), and no stream is sent.
 */
package org.easydarwin.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class EasyPusher implements Pusher {

	public static final int CODE_INVALID_KEY = -1;

	private boolean mStarted;

	@Override
	public void initPush(String ip, String port, String id, Context context, final InitCallback callback) {
		mStarted = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCallback(CODE_INVALID_KEY);
			}
		});
	}

	/** Frames are dropped: the push was never activated. */
	@Override
	public void push(byte[] data, int offset, int length, long timestamp, int type) {
	}

	@Override
	public void stop() {
		mStarted = false;
	}

	public boolean isStarted() {
		return mStarted;
	}
}
