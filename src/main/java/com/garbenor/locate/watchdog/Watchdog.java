/*
 * The locate watchdog: a job of the system's JobScheduler that wakes the track service
 * (LocateJobService). exist() tells whether such a job is scheduled on this device.
 */
package com.garbenor.locate.watchdog;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import com.garbenor.core.XApplication;
import com.garbenor.locate.LocateJobService;

public class Watchdog {

	public static boolean exist() {
		JobScheduler js = (JobScheduler) XApplication.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
		if (js == null) {
			return false;
		}
		for (JobInfo job : js.getAllPendingJobs()) {
			if (job.getService() != null && LocateJobService.class.getName().equals(job.getService().getClassName())) {
				return true;
			}
		}
		return false;
	}
}
