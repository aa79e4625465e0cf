/*
 * Keeps one instance that initialises the IM kernel with the application and registers
 * ZhifaDuijiangIMSystem as its IM system. The static instance is built when the class loads, and
 * its constructor runs onCreate, so applicationContext is set before getApplication is used. The
 * class also builds IM login info from stored keys and a foreground notification that opens
 * ZhifaDuijiangActivity.
 */
package com.garbenor.zhifa_duijiang.im;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;

import com.tencent.qcloud.suixinbo.QavsdkApplication;
import com.garbenor.compat.NotificationCompat;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.im.IMLoginInfo;
import com.garbenor.im.IMLoginInfoProvider;
import com.garbenor.utils.SystemUtils;
import com.garbenor.zhifa_duijiang.R;
import com.garbenor.zhifa_duijiang.ZhifaDuijiangActivity;

public class ZhifaDuijiangIMManager implements IMLoginInfoProvider{

	protected static Application applicationContext;
	protected static ZhifaDuijiangIMManager sInstance = new ZhifaDuijiangIMManager();
	
	public static Application getApplication(){
		return applicationContext;
	}
	
	public static ZhifaDuijiangIMManager getInstance(){
		return sInstance;
	}
	
	private ZhifaDuijiangIMManager(){
		onCreate(XApplication.getApplication());
	}
	
	public void onCreate(Application app){
		applicationContext = app;
		
		IMKernel.getInstance().initial(app);
		
		IMKernel.getInstance().registerIMSystem(ZhifaDuijiangIMSystem.class);
	}

	@Override
	public IMLoginInfo createIMLoginInfo(String user,String pwd) {
		try{
			// Host and port come from stored keys. If reading them throws, the login info falls
			// back to an empty host and port 0.
			return new IMLoginInfo(user,pwd,"im-server.example", 
					QavsdkApplication.GetKeyStringValue("imip"), QavsdkApplication.GetKeyIntValue("import"));
		}catch(Exception e){
			e.printStackTrace();
		}
		return new IMLoginInfo(user,pwd,"im-server.example","",0);
	}

	public Notification buildFocegroundNotification(){
		Application app = ZhifaDuijiangIMManager.getApplication();
		// Request code 0 with FLAG_UPDATE_CURRENT reuses a single pending intent and refreshes it
		// on each build.
		return NotificationCompat.buildNotification(
				app.getString(R.string.foceground_notification), 
				PendingIntent.getActivity(app, 
						0, 
						SystemUtils.createSingleTaskIntent(XApplication.getApplication(), ZhifaDuijiangActivity.class), 
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
	}
}
