/*
 * Limits how long one press may talk: after start(true) the listener hears a countdown tick each
 * second of the last COUNTDOWN seconds and then onSpeackInterrupt when LIMIT seconds are up.
 * start(false) talks without a limit; stop ends the count.
 */
package com.garbenor.duijiang.service;

import android.os.Handler;
import android.os.Looper;

public class SpeackTimer {

	public static final int LIMIT = 60;
	public static final int COUNTDOWN = 10;

	public interface SpeackTimerListener {
		void onSpeackCountDown(int time);

		void onSpeackInterrupt();
	}

	private final SpeackTimerListener mListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private int mElapsed;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			mElapsed++;
			int left = LIMIT - mElapsed;
			if (left <= 0) {
				mListener.onSpeackInterrupt();
				return;
			}
			if (left <= COUNTDOWN) {
				mListener.onSpeackCountDown(left);
			}
			mHandler.postDelayed(this, 1000);
		}
	};

	public SpeackTimer(SpeackTimerListener listener) {
		mListener = listener;
	}

	public void start(boolean timelimit) {
		stop();
		if (timelimit) {
			mElapsed = 0;
			mHandler.postDelayed(mTick, 1000);
		}
	}

	public void stop() {
		mHandler.removeCallbacks(mTick);
	}

	public void release() {
		stop();
	}
}
