/*
 * Retries entering a group that could not be entered: the listener hears that the wait starts,
 * a clock tick each second of WAIT seconds, then startRetryEnterRoom with the group. stop ends a
 * pending retry.
 */
package com.garbenor.duijiang.service;

import android.os.Handler;
import android.os.Looper;

import com.garbenor.duijiang.http.Group;

public class RetryEnterRoom {

	public static final int WAIT = 5;

	public interface RetryEnterRoomListener {
		void startWaitRetryEnterRoom();

		void waitRetryEnterRoom_Clock(int time);

		void startRetryEnterRoom(Group g);
	}

	private final RetryEnterRoomListener mListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Group mGroup;
	private int mLeft;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			mLeft--;
			if (mLeft <= 0) {
				Group g = mGroup;
				mGroup = null;
				mListener.startRetryEnterRoom(g);
				return;
			}
			mListener.waitRetryEnterRoom_Clock(mLeft);
			mHandler.postDelayed(this, 1000);
		}
	};

	public RetryEnterRoom(RetryEnterRoomListener listener) {
		mListener = listener;
	}

	public void startRetryEnterRoom(Group g) {
		mHandler.removeCallbacks(mTick);
		mGroup = g;
		mLeft = WAIT;
		mListener.startWaitRetryEnterRoom();
		mListener.waitRetryEnterRoom_Clock(mLeft);
		mHandler.postDelayed(mTick, 1000);
	}

	public void stopRetryEnterRoom() {
		mHandler.removeCallbacks(mTick);
		mGroup = null;
	}

	public boolean isRetryEnterRoom() {
		return mGroup != null;
	}

	public Group getRetryEnterRoom() {
		return mGroup;
	}

	public void release() {
		stopRetryEnterRoom();
	}
}
