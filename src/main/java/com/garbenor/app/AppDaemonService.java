/*
 * Foreground service that keeps a static list of other service classes and starts each of them
 * whenever it is created. Classes are added with registerDaemonService and removed with
 * unregisterDaemonService. checkAndStartAppDaemonService starts a single class only if the
 * activity manager does not list it as running.
 */
package com.garbenor.app;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.garbenor.compat.FocegroundService;
import com.garbenor.compat.ServiceCompat;
import com.garbenor.core.XApplication;

import java.util.ArrayList;
import java.util.List;

public class AppDaemonService extends FocegroundService{
	
	private static final List<Class<? extends Service>> sAppDaemonServices = new ArrayList<Class<? extends Service>>();
	
	static {
		// Runs once, when this class is first loaded, so it precedes any registration call made
		// through the class.
		XApplication.loadStringArrayPlugin("daemon_");
	}
	
	/**
	 * 注册守护服务
	 * @param serviceClass
	 */
	public static void registerDaemonService(Class<? extends Service> serviceClass){
		// Registering the same class twice throws instead of adding a second entry, so each
		// service is started at most once per onCreate.
		if(sAppDaemonServices.contains(serviceClass)){
			throw new IllegalArgumentException("service has registered");
		}
		sAppDaemonServices.add(serviceClass);
	}
	
	/**
	 * 取消注册守护服务
	 * @param serviceClass
	 */
	public static void unregisterDaemonService(Class<? extends Service> serviceClass){
		sAppDaemonServices.remove(serviceClass);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		for(Class<? extends Service> cls : sAppDaemonServices){
			startAppDaemonService(this, cls);
		}
	}

	private static void startAppDaemonService(Context context, Class<? extends Service> serviceClass){
		Intent it = new Intent("com.garbenor.action.daemon");
		// The component is built from the context's own package name, so the target service must
		// belong to this application.
		it.setComponent(new ComponentName(context.getPackageName(), serviceClass.getName()));
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ServiceCompat.startForegroundService(context, it);
	}
	
	public static void checkAndStartAppDaemonService(Class<? extends Service> serviceClass){
		Context context = XApplication.getApplication();
		if(!isServiceRunning(context,serviceClass.getName())){
			startAppDaemonService(context, serviceClass);
		}
	}
	
	public static boolean isServiceRunning(Context context,String className) {
		try {
		
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 200 running services are examined; a service beyond that limit counts as
		// not running, and any failure also yields false, so checkAndStartAppDaemonService then
		// starts it.
		List<ActivityManager.RunningServiceInfo> infos = am.getRunningServices(200);
		if (infos.size() <= 0) {
			return false;
		}
		for (ActivityManager.RunningServiceInfo info : infos) {
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}
}
