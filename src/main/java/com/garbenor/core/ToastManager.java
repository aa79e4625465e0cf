/*
 * Shows toasts from any thread; a new toast replaces the one still showing.
 */
package com.garbenor.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastManager {

	private static ToastManager sInstance;

	public static synchronized ToastManager getInstance() {
		if (sInstance == null) {
			sInstance = new ToastManager(XApplication.getApplication());
		}
		return sInstance;
	}

	public static ToastManager getInstance(Context context) {
		if (sInstance == null && context != null) {
			synchronized (ToastManager.class) {
				if (sInstance == null) {
					sInstance = new ToastManager(context.getApplicationContext());
				}
			}
		}
		return getInstance();
	}

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Toast mToast;

	private ToastManager(Context context) {
		mContext = context;
	}

	public void show(int resId) {
		show(mContext.getString(resId));
	}

	public void show(final CharSequence text) {
		if (text == null || text.length() == 0) {
			return;
		}
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					show(text);
				}
			});
			return;
		}
		if (mToast != null) {
			mToast.cancel();
		}
		mToast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
		mToast.show();
	}
}
