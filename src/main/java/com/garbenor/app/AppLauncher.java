/*
 * Describes one launchable entry: its plugin info, the activity class to start, an optional
 * Bundle, and an optional list of child launchers that forms a tree.
 */
package com.garbenor.app;

import android.os.Bundle;

import com.garbenor.core.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppLauncher {
	
	public AppPluginInfo mAppInfo;
	Class<?> mStartActivityClass;
	Bundle mBundle;
	List<AppLauncher> mChilds; 
	
	public AppLauncher(AppPluginInfo info,Class<?> cls) {
		mAppInfo = info;
		mStartActivityClass = cls;
	}

	public boolean launch(BaseActivity activity){
		// The base implementation launches nothing and reports false.
		return false;
	}
	
	public AppLauncher setLaunchBundle(Bundle bundle){
		mBundle = bundle;
		return this;
	}
	
	public Bundle getBundle(){
		// When no bundle was set, a fresh empty Bundle is returned on every call, so values put
		// into it are not kept.
		return mBundle == null ? new Bundle() : mBundle;
	}
	
	public Class<?> getStartActivityClass(){
		return mStartActivityClass;
	}
	
	public AppPluginInfo getAppInfo(){
		return mAppInfo;
	}
	
	public String getAppName(){
		return mAppInfo == null ? null : mAppInfo.name;
	}
	
	public void addChild(AppLauncher child){
		if(mChilds == null){
			mChilds = new ArrayList<>();
		}
		mChilds.add(child);
	}
	
	public List<AppLauncher> getChilds(){
		// Callers get a read-only view, so children can only be added through addChild.
		return mChilds == null? Collections.<AppLauncher>emptyList() : Collections.unmodifiableList(mChilds);
	}
}
