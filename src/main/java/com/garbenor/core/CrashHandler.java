/*
 * The process's uncaught-exception handler: logs the crash, tells the OnCrashHandler managers,
 * then hands on to the handler that was there before.
 */
package com.garbenor.core;

import com.garbenor.core.module.AppBaseListener;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	/** Told of an uncaught exception before the process dies. */
	public interface OnCrashHandler extends AppBaseListener {
		void onUncaughtException(Thread thread, Throwable ex);
	}

	private static CrashHandler sInstance;

	public static synchronized CrashHandler install() {
		if (sInstance == null) {
			sInstance = new CrashHandler(Thread.getDefaultUncaughtExceptionHandler());
			Thread.setDefaultUncaughtExceptionHandler(sInstance);
		}
		return sInstance;
	}

	private final Thread.UncaughtExceptionHandler mPrevious;

	private CrashHandler(Thread.UncaughtExceptionHandler previous) {
		mPrevious = previous;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		FileLogger.getInstance("crash").log(new FileLogger.Record(ex));
		for (OnCrashHandler h : XApplication.getManagers(OnCrashHandler.class)) {
			try {
				h.onUncaughtException(thread, ex);
			} catch (Throwable ignored) {
				// one failing handler must not stop the others
			}
		}
		if (mPrevious != null) {
			mPrevious.uncaughtException(thread, ex);
		}
	}
}
