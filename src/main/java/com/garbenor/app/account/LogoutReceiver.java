/*
 * Handles the logout broadcast, but only in processes other than the app's main one. There it logs
 * out the local user and fires the login-launch event. The current process is identified by
 * matching this pid among the running processes.
 */
package com.garbenor.app.account;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.WQEventCode;

public class LogoutReceiver extends BroadcastReceiver{

	/**
	 * Returns null when no running process has this pid.
	 */
	public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();  
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {  
        	if (appProcess.pid == pid) {  
        		return appProcess.processName;  
        	}  
        }  
        return null;  
	}
	
	public static boolean isSelfProcess(){
		String curProcessName = getCurProcessName(XApplication.getApplication());
		return XApplication.getApplication().getPackageName().equals(curProcessName);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// The main process is the one whose name equals the package name, and it ignores the
		// broadcast. A null process name counts as another process, so logout proceeds.
		if(isSelfProcess()){
			return ;
		}
		XApplication.Logout();
		AndroidEventManager.getInstance().runEvent(WQEventCode.LoginActivityLaunched);
	}
	
	
}
