/*
 * App plug-in of the recorder ("com.garbenor.waiqing_videolive"): the host's openVideo looks it up
 * by that package name. Making the app installs the plug-in once (its application class and its
 * daemon service) and launches the recorder's main screen after the camera and microphone
 * permissions are granted.
 */
package com.garbenor.zhifa_video;

import android.app.Activity;

import com.garbenor.app.AppLauncher;
import com.garbenor.app.AppPlugin;
import com.garbenor.app.AppPluginInfo;
import com.garbenor.app.BaseApplication;
import com.garbenor.app.PackageInfo;
import com.garbenor.core.XApplication;
import com.garbenor.videolive.app.VideoAppLauncher;

public class ZhifaVideoManager implements AppPlugin {

	public final static String PACKAGE_NAME = "com.garbenor.waiqing_videolive";

	private static ZhifaVideoManager sInstance = new ZhifaVideoManager();

	public static ZhifaVideoManager getInstance() {
		return sInstance;
	}

	private ZhifaVideoManager() {
		XApplication.addManager(this);
		BaseApplication.registerAppPlugin(PACKAGE_NAME, this);
	}

	public AppPluginInfo makeAppInfo(Activity activity) {
		return new AppPluginInfo(PACKAGE_NAME, "zhifa_video")
				.setIconResId(R.drawable.ic_launcher)
				.setNameResId(R.string.zhifa_video_app_name);
	}

	@Override
	public AppLauncher makeApp(Activity activity, AppPluginInfo appinfo) {
		if (appinfo == null) {
			appinfo = makeAppInfo(activity);
			return new VideoAppLauncher(appinfo, ZhifaVideoActivity.class);
		} else if (PACKAGE_NAME.equals(appinfo.getPackageName())) {
			BaseApplication.install(PACKAGE_NAME, new PackageInfo.Builder().packageName(PACKAGE_NAME)
					.applicationClass(ZhifaVideoApplication.class)
					.daemonServiceClass(ZhifaVideoSystemService.class)
					.build());
			return new VideoAppLauncher(appinfo, ZhifaVideoActivity.class);
		}
		return null;
	}
}
