/*
 * Shares a single AMapLocationClient among all registered listeners: the first request creates and
 * starts it, and removing the last listener stops and destroys it. Every fix is logged and handed
 * to each listener as a new GDLocation. One option object lasts for the whole manager, so the
 * address and GPS settings can change while the client runs.
 */
package com.garbenor.map.impl.gd;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.garbenor.core.FileLogger;
import com.garbenor.core.XApplication;
import com.garbenor.map.LocationListener;
import com.garbenor.map.LocationManagerInterface;
import com.garbenor.map.LocationManagerProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class GDLocationManagerImpl implements LocationManagerInterface,AMapLocationListener{
	
	private final static FileLogger Logger = FileLogger.getInstance("locate");
	
	/**
	 * Used as a set, with each listener mapped to itself, so registering the same listener twice
	 * keeps a single entry.
	 */
	HashMap<LocationListener, LocationListener> mMapListener = new HashMap<LocationListener, LocationListener>();
	
	AMapLocationClient mLocationClient;
	AMapLocationClientOption mLocationOption;

	public GDLocationManagerImpl() {
		mLocationOption = new AMapLocationClientOption();
		// Defaults are a one-second interval, no mock locations, cached fixes allowed, and address
		// lookup as LocationManagerProxy.DefaultNeedDesc says.
		mLocationOption.setInterval(1000);
		mLocationOption.setMockEnable(false);
		mLocationOption.setLocationCacheEnable(true);
		mLocationOption.setNeedAddress(LocationManagerProxy.DefaultNeedDesc);
	}
	
	@Override
	public void removeUpdates(LocationListener listener) {
		// The client is shut down only when this call removed a registered listener and no
		// listeners remain.
		if(mMapListener.remove(listener) != null && mMapListener.size() == 0){
			if(mLocationClient != null){
				Logger.log("stopLocation");
				mLocationClient.stopLocation();
				mLocationClient.onDestroy();
				mLocationClient = null;
				Logger.log("stopLocation complete");
			}
		}
	}

	@Override
	public void requestLocationData(String provider, long minTime,
			float minDistance, LocationListener listener) {
		try{
			Logger.log("requestLocationData thread:",Thread.currentThread().getName());
			// minTime takes effect only when the client is created; requests made while a client
			// is running keep the first interval.
			if(mMapListener.size() == 0){
				mLocationOption.setInterval(minTime);
				mLocationClient = new AMapLocationClient(XApplication.getApplication());
				mLocationClient.setLocationListener(this);
				mLocationClient.setLocationOption(mLocationOption);
				mLocationClient.startLocation();
				Logger.log("startLocation");
			}
			mMapListener.put(listener, listener);
		}catch(Throwable e){
			throw rethrow(e);
		}
	}

	@Override
	public void setNeedDesc(boolean needDesc) {
		mLocationOption.setNeedAddress(needDesc);
		if(mLocationClient != null){
			mLocationClient.setLocationOption(mLocationOption);
		}
	}
	
	@Override
	public void setGpsEnable(boolean enable) {
		// Enabling GPS picks high-accuracy mode and disabling it picks battery-saving (network) mode; if a
		// client is running, the option is applied to it at once.
		if(enable){
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		}else{
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
		}
		if(mLocationClient != null){
			mLocationClient.setLocationOption(mLocationOption);
		}
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Logs AMap's error text, or an empty string when the callback brings no location.
		String errorInfo = "";
		if(location != null){
			errorInfo = location.getErrorInfo();
		}
		Logger.log("onLocationChanged location:%s",errorInfo);
		Iterator<LocationListener> iterator = new ArrayList<LocationListener>(mMapListener.keySet()).iterator();
		while(iterator.hasNext()){
			LocationListener listener = iterator.next();
			listener.onLocationChanged(new GDLocation(location));
		}
	}

	// Rethrows any throwable, including checked ones, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
