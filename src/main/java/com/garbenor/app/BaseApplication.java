/*
 * XApplication subclass that keeps a static map from package name to AppPlugin. It also handles
 * first-time installation of a package by loading the package's application class and making sure
 * its daemon service is running.
 */
package com.garbenor.app;

import android.app.Application;

import com.garbenor.core.FileLogger;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.URLUtils;

import java.util.HashMap;

public class BaseApplication extends XApplication{

	public static void Init(Application app){
        BaseApplication application = new BaseApplication(app);
        application.init(app);
    }

	public BaseApplication(Application application) {
		super(application);
	}
	
	public static BaseApplication getInstance(){
		// Casts the shared instance, which requires that the application was set up as a
		// BaseApplication, for example through Init.
		return (BaseApplication) sInstance;
	}
	
	private static HashMap<String, AppPlugin> sAppPlugins = new HashMap<String, AppPlugin>();
	
	public static void registerAppPlugin(String packag,AppPlugin plugin){
		// Holds one plugin per package; registering the same package again replaces the earlier
		// plugin.
		sAppPlugins.put(packag, plugin);
	}
	
	public static AppPlugin findPlugin(String packag){
		return sAppPlugins.get(packag);
	}

	public String getXZServer() {
		return URLUtils.getCompleteUrl(URLUtils.GetServer);
	}
	
	public static void install(String packag,PackageInfo info){
		if(!isInstall(packag)){
			HostSharedPreference.installApp(packag);
			try {
				// Loading the class by name runs its static initializer once, without creating an
				// instance.
				Class.forName(info.mApplicationClass.getName());
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			if(info.mDaemonServiceClass != null){
				AppDaemonService.checkAndStartAppDaemonService(info.mDaemonServiceClass);
			}
		}else{
			FileLogger.InfoLogger.log("ins");
		}
	}
	
	public static boolean isInstall(String packag){
		return HostSharedPreference.isInstall(packag);
	}
}
