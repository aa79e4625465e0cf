/*
 * Lets JobScheduler trigger locating with no LocateInfo. Returning false from onStartJob marks the
 * job finished as soon as the call returns. A false result from onStopJob asks for no reschedule.
 */
package com.garbenor.locate;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.garbenor.core.FileLogger;

public class LocateJobService extends JobService{

	@Override
	public boolean onStartJob(JobParameters params) {
		FileLogger.getInstance("locate").log("onStartJob");
		LocateManager.startLocateService((LocateInfo)null);
		return false;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		return false;
	}
	
}
