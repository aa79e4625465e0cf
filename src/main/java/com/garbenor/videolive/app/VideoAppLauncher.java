/*
 * Starts the video app's start activity only once camera and audio permissions are held.
 * launch(BaseActivity) asks PermissionManager: if the permissions are already granted it starts at
 * once; otherwise the listener's success callback starts it later. It returns true in both cases.
 */
package com.garbenor.videolive.app;

import android.os.Bundle;

import com.garbenor.app.AppLauncher;
import com.garbenor.app.AppPluginInfo;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.core.permission.PermissionManager;
import com.garbenor.utils.SystemUtils;

public class VideoAppLauncher extends AppLauncher{
	
	public VideoAppLauncher(AppPluginInfo appPluginInfo, Class<?> clazz) {
		super(appPluginInfo, clazz);
	}
	
	@Override
	public boolean launch(BaseActivity context) {
		boolean hasPermission = PermissionManager.getInstance()
				.checkCameraAndAudio(context, new PermissionManager.SimpleRequestPermissionsListener(){
					
					@Override
					protected void onRequestPermissionsResultOk(BaseActivity context, String permission) {
						super.onRequestPermissionsResultOk(context, permission);
						
						VideoAppLauncher.this.launch();
					}
				});
		if(hasPermission){
			launch();
		}
		
		return true;
	}

	private void launch() {
		Bundle bundle = new Bundle();
		bundle.putString("title", getAppName());
		// This runs after the title is put, so a title key in getBundle replaces the app name;
		// logout is put last, so it always ends up false.
		bundle.putAll(getBundle());
		bundle.putBoolean("logout", false);
		SystemUtils.launchActivityNewTask(XApplication.getApplication(), 
				getStartActivityClass(), bundle);
	}

}
