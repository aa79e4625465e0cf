/*
 * Singleton that sets up the IM kernel for this app and supplies its app-specific IM behaviour. It
 * builds login details from the configured IM host and port, starts a foreground service for live
 * invite notices, and builds the foreground notification; a login from elsewhere is pushed as
 * IM_Conflict and opens the registered conflict screen. Creating the instance stores the
 * application and registers ZhifaVideoIMSystem with the kernel.
 */
package com.garbenor.zhifa_video.im;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.garbenor.compat.NotificationCompat;
import com.garbenor.compat.ServiceCompat;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMBasePlugin;
import com.garbenor.im.IMKernel;
import com.garbenor.im.IMLoginInfo;
import com.garbenor.im.IMManager;
import com.garbenor.im.IMNotice;
import com.garbenor.im.extention.roster.RosterServicePlugin;
import com.garbenor.im.ui.ChatMessagePlugin;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.vediolive.VideoBaseApplication;
import com.garbenor.zhifa_video.R;
import com.garbenor.zhifa_video.ZhifaVideoActivity;
import com.garbenor.zhifa_video.ZhifaVideoSystemService;

public class ZhifaVideoIMManager extends IMManager {
	
	/**
	 * Created eagerly at class load, so the constructor's onCreate runs before any static member
	 * returns, and applicationContext is set before getApplication can read it.
	 */
	protected static ZhifaVideoIMManager sInstance = new ZhifaVideoIMManager();
	protected static Application applicationContext;
	
	public static Application getApplication(){
		return applicationContext;
	}
	
	public static ZhifaVideoIMManager getInstance(){
		return sInstance;
	}
	
	private ZhifaVideoIMManager(){
		onCreate(XApplication.getApplication());
	}
	
	public void onCreate(Application application){
		applicationContext = application;
		IMKernel.getInstance().initial(application);
		IMKernel.getInstance().registerIMSystem(ZhifaVideoIMSystem.class);
	}
	
	@Override
	public IMLoginInfo createIMLoginInfo(String userId, String password) {
		// If reading the IM host or port throws, the login falls back to the same user, password
		// and domain with an empty host and port 0.
		try{
			return new IMLoginInfo(userId, password, "im.example",VideoBaseApplication.getImIp(),VideoBaseApplication.getImPort());
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return new IMLoginInfo(userId, password, "im.example","",0);
	}

	@Override
	public IMBasePlugin createIMPlugin() {
		return new RosterServicePlugin() {
			@Override
			protected void onConflict() {
				ChatMessagePlugin.showConflict();
			}
		};
	}

	@Override
	public void onHandleIMNotice(IMNotice imNotice) {
		// Only live invite notices are handled; all other notice types are ignored.
		if(imNotice.isType("live_invite")){
			Intent intent = new Intent(XApplication.getApplication(), ZhifaVideoSystemService.class);
			intent.putExtra("action", "live_invite");
			intent.putExtra("time", System.currentTimeMillis());
			intent.putExtra("content", imNotice.mContent);
			ServiceCompat.startForegroundService(XApplication.getApplication(), intent);
		}
		
	}
	
	@Override
	public Notification buildFocegroundNotification() {
		Context app = getApplication();
		// Tapping the notification opens ZhifaVideoActivity; FLAG_UPDATE_CURRENT lets a repeat
		// call with request code 0 update the existing PendingIntent.
		return NotificationCompat.buildNotification(app.getString(R.string.foceground_notification),PendingIntent.getActivity(app, 0, SystemUtils.createSingleTaskIntent(XApplication.getApplication(), ZhifaVideoActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
	}
}
