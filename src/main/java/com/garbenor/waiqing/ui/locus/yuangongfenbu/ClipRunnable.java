/*
 * Runs a long piece of UI work in slices: run(start, end) is called for [0, batch), [batch,
 * 2*batch), ... up to total, each slice posted to the handler after the previous one, so the UI
 * thread stays responsive. cancel stops the slices not yet run.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.os.Handler;

public abstract class ClipRunnable implements Runnable {

	private final Handler mHandler;
	private final int mTotal;
	private final int mBatch;
	private int mStart;
	private volatile boolean mCancel;

	public ClipRunnable(Handler handler, int total, int batch) {
		mHandler = handler;
		mTotal = total;
		mBatch = batch;
	}

	public abstract void run(int start, int end);

	@Override
	public void run() {
		if (mCancel || mStart >= mTotal) {
			return;
		}
		int end = Math.min(mStart + mBatch, mTotal);
		run(mStart, end);
		mStart = end;
		if (mStart < mTotal) {
			mHandler.post(this);
		}
	}

	public void cancel() {
		mCancel = true;
		mHandler.removeCallbacks(this);
	}
}
