/*
 * Pauses and resumes the speaker through DuijiangProxy with a delay, all scheduled on the main
 * thread handler. stopWork schedules a pause DelayTimeRestDevice ms later, startWork cancels any
 * pending pause or stop and resumes only when not working, and stopWorkQuery calls stopWork after
 * 60 s unless startWork comes first. work tracks whether the speaker counts as active, willpause
 * whether a pause is pending.
 */
package com.garbenor.duijiang.service;

import com.tencent.qcloud.suixinbo.VedioLiveDebugLog;
import com.garbenor.core.XApplication;
import com.garbenor.duijiang.DuijiangProxy;
import com.garbenor.duijiang.XiaoBuDuijiangProxy;

public class DuijiangDeviceRestHelper {

	private boolean willpause;
	private boolean work;

	/**
	 * Public and mutable; read each time stopWork schedules a pause, 3000 ms by default.
	 */
	public static int DelayTimeRestDevice = 3000;

	public static void pauseSpeaker() {
		if (DuijiangProxy.getInstance().pauseAudio()) {
			VedioLiveDebugLog.write("DuijiangDeviceRestHelper pauseSpeaker");
		} else {
			VedioLiveDebugLog
					.write("DuijiangDeviceRestHelper pauseSpeaker avcontext null");
		}
	}

	public static void resumeSpeaker() {
		if (DuijiangProxy.getInstance().resumeAudio()) {
			VedioLiveDebugLog.write("DuijiangDeviceRestHelper resumeSpeaker");
		} else {
			VedioLiveDebugLog
					.write("DuijiangDeviceRestHelper resumeSpeaker avcontext null");
		}
	}

	/**
	 * Forces a pause to be scheduled even if work was false; for XiaoBuDuijiangProxy work is
	 * cleared at once, so the next startWork also calls resumeSpeaker.
	 */
	public void resetWork() {
		VedioLiveDebugLog.write("DuijiangDeviceRestHelper resetWork");
		XApplication.getMainThreadHandler().removeCallbacks(pauseRuner);
		if (DuijiangProxy.getInstance() instanceof XiaoBuDuijiangProxy) {
			work = true;
			willpause = false;
			stopWork();
			work = false;
		} else {
			work = true;
			willpause = false;
			stopWork();
		}
	}

	public void startWork() {
		VedioLiveDebugLog.write("DuijiangDeviceRestHelper startWork work:"
				+ work + " willpause-" + willpause);
		XApplication.getMainThreadHandler().removeCallbacks(stopRuner);
		if (willpause) {
			XApplication.getMainThreadHandler().removeCallbacks(pauseRuner);
		}
		willpause = false;
		if (!work) {
			resumeSpeaker();
			work = true;
		}
	}

	public void stopWork() {
		VedioLiveDebugLog.write("DuijiangDeviceRestHelper stopWork work:"
				+ work);
		XApplication.getMainThreadHandler().removeCallbacks(stopRuner);
		if (work) {
			willpause = true;
			XApplication.getMainThreadHandler().removeCallbacks(pauseRuner);
			XApplication.getMainThreadHandler().postDelayed(pauseRuner,
					DelayTimeRestDevice);
		}
	}

	public void stopWorkQuery() {
		VedioLiveDebugLog.write("DuijiangDeviceRestHelper stopWorkQuery");
		XApplication.getMainThreadHandler().removeCallbacks(stopRuner);
		XApplication.getMainThreadHandler().postDelayed(stopRuner,60 * 1000);
	}

	private Runnable pauseRuner = new Runnable() {

		@Override
		public void run() {
			XApplication.getMainThreadHandler().removeCallbacks(pauseRuner);
			willpause = false;
			pauseSpeaker();
			work = false;
		}
	};

	private Runnable stopRuner = new Runnable() {
		
		@Override
		public void run() {
			stopWork();
		}
	};
}
