/*
 * Plugs this app into the host as an AppPlugin singleton. Building the one instance, eagerly when
 * the class loads, registers it with XApplication and BaseApplication under PACKAGE_NAME and
 * clears QavsdkApplication.mNeedCheckUp. The host then calls makeApp. With null info, it builds
 * default info through makeAppInfo. With info naming PACKAGE_NAME, it first installs the package
 * description. Both paths return a launcher for ZhifaDuijiangStartActivity.
 */
package com.garbenor.zhifa_duijiang;

import android.app.Activity;

import com.tencent.qcloud.suixinbo.QavsdkApplication;
import com.garbenor.app.AppLauncher;
import com.garbenor.app.AppPlugin;
import com.garbenor.app.AppPluginInfo;
import com.garbenor.app.BaseApplication;
import com.garbenor.app.PackageInfo;
import com.garbenor.core.XApplication;
import com.garbenor.zhifa_duijiang.R;
import com.garbenor.zhifa_duijiang.base.ZhifaDuijiangStartActivity;

public class ZhifaDuijiangManager implements AppPlugin{
	
	public final static String PACKAGE_NAME = "com.garbenor.waiqing_duijiang";
	
	private static ZhifaDuijiangManager sInstance = new ZhifaDuijiangManager();
	
	public static ZhifaDuijiangManager getInstance(){
		return sInstance;
	}
	
    /**
     * Private, so sInstance is the only instance and this registration runs once per class load.
     */
    private ZhifaDuijiangManager(){
        XApplication.addManager(this);
        BaseApplication.registerAppPlugin(PACKAGE_NAME, this);
        QavsdkApplication.mNeedCheckUp = false;
    }

    public AppPluginInfo makeAppInfo(Activity activity) {
    	return new AppPluginInfo(PACKAGE_NAME, "zhifa_duijiang")
				.setIconResId(R.drawable.ic_launcher)
				.setNameResId(R.string.zhifa_duijiang_app_name);
    }

    @Override
    public AppLauncher makeApp(Activity activity,AppPluginInfo appinfo) {
    	if(appinfo == null){
			appinfo = makeAppInfo(activity);
			return new AppLauncher(appinfo,ZhifaDuijiangStartActivity.class);
		}else{
			if(PACKAGE_NAME.equals(appinfo.getPackageName())){
				BaseApplication.install(PACKAGE_NAME, new PackageInfo.Builder().packageName(PACKAGE_NAME)
						.applicationClass(ZhifaDuijiangApplication.class)
						.daemonServiceClass(DaemonService.class)
						.build());
				return new AppLauncher(appinfo,ZhifaDuijiangStartActivity.class);
			}
		}
		// Reached only when appinfo names a different package, so the host gets no launcher.
		return null;
    }
}
