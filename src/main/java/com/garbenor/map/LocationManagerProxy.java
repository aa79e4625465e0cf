/*
 * Continuous location updates (services' tracking), handed on to the map implementation's
 * LocationManagerInterface; one per process.
 */
package com.garbenor.map;

import android.content.Context;

public class LocationManagerProxy implements LocationManagerInterface {

	/** Whether updates ask for the address by default. */
	public static boolean DefaultNeedDesc = true;

	private static LocationManagerProxy sInstance;

	public static synchronized LocationManagerProxy getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new LocationManagerProxy(XMap.getLocateCreator().createLocationManagerInterface());
		}
		return sInstance;
	}

	private final LocationManagerInterface mImpl;

	private LocationManagerProxy(LocationManagerInterface impl) {
		mImpl = impl;
	}

	@Override
	public void requestLocationData(String provider, long minTime, float minDistance, LocationListener listener) {
		mImpl.requestLocationData(provider, minTime, minDistance, listener);
	}

	@Override
	public void removeUpdates(LocationListener listener) {
		mImpl.removeUpdates(listener);
	}

	@Override
	public void setNeedDesc(boolean needDesc) {
		mImpl.setNeedDesc(needDesc);
	}

	@Override
	public void setGpsEnable(boolean enable) {
		mImpl.setGpsEnable(enable);
	}
}
