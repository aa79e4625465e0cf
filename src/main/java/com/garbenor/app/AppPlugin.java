/*
 * Contract for a plugin that builds an AppLauncher from the launching activity and its
 * AppPluginInfo.
 */
package com.garbenor.app;

import android.app.Activity;

import com.garbenor.core.module.AppBaseListener;

public interface AppPlugin extends AppBaseListener{
	
	/**
	 * 构建APP
	 * @param launchActivity
	 * @param info
	 * @return
	 */
	public AppLauncher makeApp(Activity launchActivity,AppPluginInfo info);
	
}
