/*
 * The AMap location side: the location managers and empty locations.
 */
package com.garbenor.map.impl.gd;

import com.amap.api.location.AMapLocation;
import com.garbenor.map.LocateCreator;
import com.garbenor.map.LocationManagerInterface;
import com.garbenor.map.XLocation;
import com.garbenor.map.XLocationManager;

public class GDLocateCreator implements LocateCreator {

	@Override
	public XLocationManager createLocationManager() {
		return new GDLocationManager();
	}

	@Override
	public LocationManagerInterface createLocationManagerInterface() {
		return new GDLocationManagerImpl();
	}

	@Override
	public XLocation<?> createLocation(String provider) {
		return new GDLocation(new AMapLocation(provider));
	}
}
