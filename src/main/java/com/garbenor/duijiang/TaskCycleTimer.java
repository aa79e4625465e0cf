/*
 * Runs a callback repeatedly on the application's main-thread handler, every interval
 * milliseconds, until stop cancels the pending post and clears interval and runner.
 */
package com.garbenor.duijiang;

import com.tencent.qcloud.suixinbo.QavsdkApplication;

public class TaskCycleTimer implements Runnable{
	public interface TaskRunner{
		public void onRun();
	}
	
	private int interval;
	private TaskRunner runner;
	
	public TaskCycleTimer(int interval,TaskRunner runner){
		super();
		this.interval = interval;
		this.runner = runner;
	}
	
	public void start(){
		again();
	}
	
	public void stop(){
		QavsdkApplication.getMainThreadHandler().removeCallbacks(TaskCycleTimer.this);
		interval = 0;
		runner = null;
	}
	
	public void again(){
		// Dropping any pending post first keeps at most one queued, so each call to again restarts
		// the delay.
		QavsdkApplication.getMainThreadHandler().removeCallbacks(TaskCycleTimer.this);
		if(interval>0 && runner!=null){
			QavsdkApplication.getMainThreadHandler().postDelayed(TaskCycleTimer.this, interval);
		}
	}
	
	@Override
	public void run() {
		runner.onRun();
		again();
	}
}
