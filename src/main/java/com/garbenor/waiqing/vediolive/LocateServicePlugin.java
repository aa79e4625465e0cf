/*
 * Obtains a location fix for the bound VideoLiveService. Binding an activity starts a
 * high-accuracy request and arms a refresh on the main handler that repeats the request every 180
 * s. The first non-null fix is stored on the service, ends the updates and is passed on to every
 * registered LocationChangedServicePlugin. onAttachService must run before the other callbacks,
 * because it creates the manager and listener they use. Everything is cancelled when the service
 * is destroyed, or when an activity dies while the service is not running.
 */
package com.garbenor.waiqing.vediolive;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.garbenor.camera.CameraBasePlugin;
import com.garbenor.camera.CameraService;
import com.garbenor.camera.CameraServicePlugin;
import com.garbenor.core.XApplication;
import com.garbenor.map.LocationListener;
import com.garbenor.map.LocationManagerProxy;
import com.garbenor.map.XLocation;

public class LocateServicePlugin implements CameraServicePlugin<VideoLiveService>,CameraService.BindActivityPlugin {
	
	public static final int PRIORITY_HIGH_ACCURACY			=   1;
	public static final int PRIORITY_BALANCED_POWER_ACCURACY=   2;
	public static final int PRIORITY_PASSIVE				=   3;
	
	LocationManagerProxy mAmapLocationManager;
	private XBLocationListener mAmapLocationListener;
	
	/**
	 * True from requestLocaitonUpdates until removeLocationUpdates clears it, so removeUpdates
	 * runs at most once per request.
	 */
	volatile boolean mIsLocating;
	VideoLiveService mVideoLiveService;
	
	Handler mMainHandler = XApplication.getMainThreadHandler();
	/**
	 * In the code shown this is only written.
	 */
	long mLastLocateTime;
	
	Runnable mRefreshLocation = new Runnable() {
		
		@Override
		public void run() {
			requestGetLocation();
		}
	};
	
	@Override
	public void onAttachService(VideoLiveService cameraService) {
		mVideoLiveService = cameraService;
		
		mAmapLocationManager = LocationManagerProxy.getInstance(cameraService);
		mAmapLocationListener = new XBLocationListener();
	}

	@Override
	public void onServiceDestory() {
		cancelLocation();
	}

	@Override
	public void onAttachActivity(Activity activity) {
		requestGetLocation();
	}

	@Override
	public void onDeathActivity(Activity activity) {
		// If an activity dies while the service is still running, locating and the 180 s refresh
		// continue.
		if(mVideoLiveService.isRuning() == false){
			cancelLocation();
		}
	}
	
	/**
	 * Removing before posting keeps only one pending refresh. Because the refresh calls this
	 * method again, the request repeats every 180000 ms until cancelLocation runs.
	 */
	public void requestGetLocation() {
		// Asks for updates at most every 5000 ms and 5 units of distance, through the GPS-enabled
		// path.
		requestLocaitonUpdates(PRIORITY_HIGH_ACCURACY, 5000, 5);
		
		mMainHandler.removeCallbacks(mRefreshLocation);
    	mMainHandler.postDelayed(mRefreshLocation, 180000);
    }
	
	public void cancelLocation() {
		mMainHandler.removeCallbacks(mRefreshLocation);
		removeLocationUpdates();
	}
	
	public void requestLocaitonUpdates(int priority , long minTime, float minDistance){
		
		XApplication.getLogger().warning("=== requestLocationUpdates ["+priority+","+minTime+","+minDistance+"] ===");
		
		mLastLocateTime = SystemClock.elapsedRealtime();
		mIsLocating = true;
		
		if (priority == PRIORITY_HIGH_ACCURACY) {
			requestLocationUpdates("gps", minTime,minDistance);
		} else if (priority == PRIORITY_BALANCED_POWER_ACCURACY) {
			requestLocationUpdates("network",minTime,minDistance);
		} else if (priority == PRIORITY_PASSIVE) {
			requestLocationUpdates("passive",minTime,minDistance);
		} else {
			requestLocationUpdates("network",minTime,minDistance);
		}
	}
	
	private void requestLocationUpdates(String provider, long minTime, float minDistance){
		//当前仅支持network方式获取
		if(TextUtils.equals(provider, "gps")){
				mAmapLocationManager.setGpsEnable(true);
		}else{
			mAmapLocationManager.setGpsEnable(false);
		}
		
		// The provider argument only switches GPS on or off; the request itself always names
		// "network".
		mAmapLocationManager.requestLocationData("network", minTime, minDistance, mAmapLocationListener);
	}
    
    public void removeLocationUpdates() {
    	if(mIsLocating == false){
    		return ;
    	}
    	XApplication.getLogger().warning("=== removeLocationUpdates ===");
    	mIsLocating = false;
    	mAmapLocationManager.removeUpdates(mAmapLocationListener);
    }
    
    /**
     * A null fix is ignored and updates keep running. The service is updated before the plugins
     * are called, so a plugin that reads the service sees the new fix. After one fix updates stop
     * until the next 180 s refresh.
     */
    protected void onLocationChanged(XLocation location) {
    	if(location == null){
    		return;
    	}
    	mVideoLiveService.resetLocation(location);
    	removeLocationUpdates();
    	for(LocationChangedServicePlugin p : mVideoLiveService.getPlugins(LocationChangedServicePlugin.class)){
    		p.onLocationChanged(location);
    	}
    }
    
    private class XBLocationListener implements LocationListener{

		@Override
		public void onLocationChanged(XLocation location) {
			LocateServicePlugin.this.onLocationChanged(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
    	
    }
    
    public interface LocationChangedServicePlugin extends CameraBasePlugin{
    	void onLocationChanged(XLocation location);
    }
}
