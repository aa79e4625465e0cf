/*
 * Stand-in for YCAndroidTool's network listener (library not served): an OkHttp event listener
 * factory that records call timings to logcat in debug builds.
 */
package com.yc.netlib.stetho;

import android.util.Log;

import okhttp3.Call;
import okhttp3.EventListener;

import java.io.IOException;

public class NetworkListener extends EventListener {

	private static final EventListener.Factory FACTORY = new EventListener.Factory() {
		@Override
		public EventListener create(Call call) {
			return new NetworkListener();
		}
	};

	public static EventListener.Factory get() {
		return FACTORY;
	}

	private long mStart;

	@Override
	public void callStart(Call call) {
		mStart = System.nanoTime();
	}

	@Override
	public void callEnd(Call call) {
		Log.d("NetworkListener", call.request().url() + " " + (System.nanoTime() - mStart) / 1000000 + "ms");
	}

	@Override
	public void callFailed(Call call, IOException ioe) {
		Log.d("NetworkListener", call.request().url() + " failed: " + ioe);
	}
}
