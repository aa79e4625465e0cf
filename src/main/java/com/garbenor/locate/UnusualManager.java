/*
 * Records device and session events (software start, boot, shutdown, airplane mode changes,
 * logout) as Unusual rows in the local XDB store and gets them uploaded through the UploadUnusual
 * event, whose runner this singleton registers when it is built. Each record's id packs its
 * millisecond time and error code as "time-code", which UploadUnusualRunner later splits apart
 * again. Logout records are pushed for upload at once; all others start UnusualUploadService,
 * which drains the stored rows. Airplane mode is watched only between the locate service starting
 * and being destroyed.
 */
package com.garbenor.locate;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import com.garbenor.broadcast.BootShutdownPlugin;
import com.garbenor.compat.ServiceCompat;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.core.module.UserInitialListener;
import com.garbenor.core.module.UserReleaseListener;
import com.garbenor.utils.SystemUtils;

public class UnusualManager implements UserInitialListener,UserReleaseListener,LocateServiceListener,BootShutdownPlugin{
	final static int ErrorCode_OpenSoftware		=	1;
	final static int ErrorCode_ClosePhone		=	2;
	final static int ErrorCode_OpenPhone		=	3;
	final static int ErrorCode_OpenFly			=	4;//飞行模式
	final static int ErrorCode_CloseFly			=	5;
	final static int ErrorCode_Logout			=	6;
	final static int ErrorCode_Login			=	7;
	final static int ErrorCode_Install			=	8;
    final static int ErrorCode_Permission       =   60;
    final static int ErrorCode_CloseGPSAndNoNet =   61;
    final static int ErrorCode_CloseGPSAndNet   =   62;
    final static int ErrorCode_OpenGPSAndNoNet  =   63;
    final static int ErrorCode_OpenGPSAndNet    =   64;
    final static int ErrorCode_NoNet            =   65;
    final static int ErrorCode_NetBad           =   66;

	/**
	 * Eager singleton: the constructor runs at class initialisation, so the event runner is
	 * registered before any record can be pushed, and the observer's Handler binds to the Looper
	 * of whichever thread first loads this class.
	 */
	private static final UnusualManager sInstance = new UnusualManager();
	public static UnusualManager getInstance(){
		return sInstance;
	}

	private UnusualManager(){
        AndroidEventManager.getInstance().registerEventRunner(LocateUrl.UploadUnusual,new UploadUnusualRunner());
	}
	
	public static void startUnusualUploadService(){
	    try{
	        Intent intent = new Intent(XApplication.getApplication(), UnusualUploadService.class);
	        ServiceCompat.startForegroundService(XApplication.getApplication(), intent);
	    }catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	public static void stopUnusualUploadService(){
	    XApplication.getApplication().stopService(new Intent(XApplication.getApplication(), UnusualUploadService.class));
    }
	
	/**
	 * For ErrorCode_OpenPhone the stored time is the boot moment, wall clock minus time since
	 * boot: with now at 1,000,000 ms and 300,000 ms since boot it stores 700,000. Every other code
	 * stores the current time.
	 */
	static void addUnusual(int errorCode){
        addUnusual(errorCode,
        		errorCode == ErrorCode_OpenPhone  ? System.currentTimeMillis() - SystemClock.elapsedRealtime() 
        		: System.currentTimeMillis());
    }
	
	static void addUnusual(int errorCode,long time){
		Unusual unusual = new Unusual(String.valueOf(time) + "-" + errorCode,errorCode);
		XDB.getInstance().updateOrInsert(unusual, true);
		
		if(errorCode == ErrorCode_Logout){//登出能立刻执行，不需要延时
	        // The record itself is the event parameter, so the runner sends just this one instead
	        // of reading the whole table.
	        AndroidEventManager.getInstance().pushEvent(LocateUrl.UploadUnusual, unusual);
		}else{
		    startUnusualUploadService();
		}
    }

    private boolean mObserverRegistered = false;//防止多次注册、多次注销
    ContentObserver mContentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // onChange carries no state, so the current airplane setting is read to choose OpenFly
            // or CloseFly.
            if (SystemUtils.isAirplaneOn(XApplication.getApplication())){
                addUnusual(ErrorCode_OpenFly);
            }else {
                addUnusual(ErrorCode_CloseFly);
            }
        }
    };



    @Override
	public void onUserInitial(String userId,boolean isLogined) {
	    if(isLogined){
	    	final long time = System.currentTimeMillis();
	    	// Allows one pair of start records per ten minutes (600,000 ms): with the last start
	    	// at 100,000 and now at 500,000 the gap is 400,000 and nothing is recorded. The new
	    	// time is saved before the background work runs, so a second login inside the window
	    	// is already skipped.
	    	if(time - SharedPreferenceDefine.getLongValue("Unusual_start_time", 0) >= 10 * 60 * 1000){
	    		SharedPreferenceDefine.setLongValue("Unusual_start_time", time);
	    		XApplication.runOnBackground(new Runnable() {
					@Override
					public void run() {
						addUnusual(ErrorCode_OpenSoftware, time);
						// Goes through the one-argument overload so its time is the boot moment,
						// not the captured start time.
						addUnusual(ErrorCode_OpenPhone);
					}
				});
	    	}
	    }
	}
    @Override
    public void onUserRelease(String userId) {
        stopUnusualUploadService();
        try{
            addUnusual(ErrorCode_Logout);
        }catch (Exception e){
            Log.e("Mogeko", "onUserRelease: 可能在登录");
            e.printStackTrace();
        }
    }
    @Override
    public void onBootShutdown() {
        addUnusual(ErrorCode_ClosePhone);
    }

    @Override
    public void onLocateServiceCreated(Service service) {}

    @Override
    public void onLocateStarted(Service service) {
        if (!mObserverRegistered){
            mObserverRegistered = true;
            ContentResolver contentResolver = XApplication.getApplication().getContentResolver();
            contentResolver.registerContentObserver(Settings.System.getUriFor(Settings.System.AIRPLANE_MODE_ON),true,mContentObserver);
        }
    }

    @Override
    public void onLocateServiceDestroyed(Service service) {
        if (mObserverRegistered){
            mObserverRegistered = false;
            ContentResolver contentResolver = XApplication.getApplication().getContentResolver();
            contentResolver.unregisterContentObserver(mContentObserver);
        }
    }

}
