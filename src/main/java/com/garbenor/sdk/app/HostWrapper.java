/*
 * Keeps one process-wide wrapper that, once authorization is granted, starts the application
 * runtime that matches the current process and then opens the video-recorder or push-to-talk
 * plugin screens. The first init builds the singleton, and later init calls only re-run setup when
 * auth changes from false to true. openVideo and openPtt check the stored flag, look up a plugin
 * by package name and build a launcher from it. launchApp then turns that launcher into a bundle
 * and starts its activity as a new task.
 */
package com.garbenor.sdk.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.garbenor.app.AppLauncher;
import com.garbenor.app.AppPlugin;
import com.garbenor.app.AppPluginInfo;
import com.garbenor.app.BaseApplication;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.zhifa_duijiang.ZhifaDuijiangApplication;
import com.garbenor.zhifa_video.ZhifaVideoApplication;

public class HostWrapper {

	/**
	 * Assigned by the constructor only after onCreate has run, so getInstance returns null until
	 * the first init call.
	 */
	private static HostWrapper sInstance;
	
	public static HostWrapper getInstance(){
		return sInstance;
	}
	
	private boolean auth;
	private Application application;

	private HostWrapper(Application application,boolean auth){
		onCreate(application,auth);
		sInstance = this;
	}
	
	/**
	 * Example: init(app, false) builds the wrapper without starting any runtime, init(app, true)
	 * then reaches onAuth and starts it once, and a third init(app, true) does nothing. The
	 * Application passed on later calls is ignored.
	 */
	public static void init(Application application,boolean auth){
		if(sInstance == null){
			new HostWrapper(application, auth);
		}else{
			sInstance.onAuth(auth);
		}
	}
	
	/**
	 * Only a false-to-true change triggers setup. Passing false after true leaves auth true,
	 * because onCreate is not called.
	 */
	private void onAuth(boolean auth){
		if(auth && !this.auth){
			onCreate(application, auth);
		}
	}
	
	/**
	 * The process name is read before the fields are set. When auth is false, only the fields are
	 * stored. Otherwise the runtime is chosen by substring: names containing "zhifa_video" get the
	 * video runtime, names containing "zhifa_duijiang" get the intercom runtime, and all others
	 * get the SDK host.
	 */
	private void onCreate(Application application,boolean auth){
		String curProcessName = getCurProcessName(application);
	        this.application = application;
		this.auth = auth;
		if(this.auth){
		    if(curProcessName.contains("zhifa_video")){
		        ZhifaVideoApplication.Init(application);
		    }else if(curProcessName.contains("zhifa_duijiang")){
		        ZhifaDuijiangApplication.Init(application);
		    }else{
		        SdkHostApplication.Init(application);
		    }
		}
	}
	
	public static void dealloc(){
		
	}
	
	public void openVideo(){
		openVideo(null);
	}
	
	/**
	 * Without auth this only shows the unagree toast. With auth, a plugin that is not registered
	 * means nothing happens and nothing is shown.
	 */
	public void openVideo(String code){
		if(this.auth){
			AppPlugin appPlugin = BaseApplication.findPlugin("com.garbenor.waiqing_videolive");
			AppPluginInfo pluginInfo = new AppPluginInfo("com.garbenor.waiqing_videolive", null);
			pluginInfo.setName("记录仪");
			if(appPlugin != null){
				launchApp(appPlugin.makeApp(null, pluginInfo),code);
			}
		}else{
			ToastManager.getInstance(this.application).show(R.string.unagree);
		}
	}
	
	public void openPtt(String code){
		if(this.auth){
			AppPlugin appPlugin = BaseApplication.findPlugin("com.garbenor.waiqing_duijiang");
			AppPluginInfo pluginInfo = new AppPluginInfo("com.garbenor.waiqing_duijiang", null);
			pluginInfo.setName("对讲");
			if(appPlugin != null){
				launchApp(appPlugin.makeApp(null, pluginInfo),code);
			}
		}else{
			ToastManager.getInstance(this.application).show(R.string.unagree);
		}
	}
	
	/**
	 * Order matters. The title goes in first, so the launcher's own bundle can replace it. logout
	 * is written afterwards, so it is always false. code is added only when non-null and
	 * non-empty.
	 */
	private void launchApp(AppLauncher appLauncher,String code){
	    appLauncher.getAppInfo();
	    Bundle b = new Bundle();
	    b.putString("title", appLauncher.getAppName());
	    b.putAll(appLauncher.getBundle());
	    b.putBoolean("logout", false);
	    if(code != null && code.length() > 0){
	        b.putString("code", code);
	    }
	    SystemUtils.launchActivityNewTask(XApplication.getApplication(), appLauncher.getStartActivityClass(), b);
	}
	
	/**
	 * Matches this process's pid against the running-process list and returns null when no entry
	 * matches.
	 */
	@SuppressWarnings("deprecation")
	private static String getCurProcessName(Context context) {  
	    int pid = android.os.Process.myPid();  
	    ActivityManager activityManager = (ActivityManager) context  
	            .getSystemService(Context.ACTIVITY_SERVICE);  
	    for (ActivityManager.RunningAppProcessInfo appProcess : activityManager  
	            .getRunningAppProcesses()) {  
	        if (appProcess.pid == pid) {  
	            return appProcess.processName;  
	        }  
	    }  
	    return null;  
	}  
}
