/*
 * Wraps an AMapLocation as an XLocation and forwards getters and setters straight to the wrapped
 * object, so a change made through either view is seen by both. The constructor may first rewrite
 * the coordinates: when XMap.locationCoorType is BD, the point is converted from GCJ-02 to BD-09
 * in place, so get() also returns the converted values. Errors are exposed as a GDMapException
 * built from the location's code and text.
 */
package com.garbenor.map.impl.gd;

import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.garbenor.map.MapException;
import com.garbenor.map.MapUtils;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XLocation;
import com.garbenor.map.XMap;
import com.garbenor.map.XRegeocodeAddress;

public class GDLocation implements XLocation<AMapLocation>{

	private AMapLocation mLocation;

	public GDLocation(AMapLocation location) {
		mLocation = location;
		
		// The conversion runs once per wrapper and changes the caller's AMapLocation object
		// itself, not a copy.
		if(XMap.locationCoorType == XMap.CoorType.BD){
			XLatLng latlng = MapUtils.gcj02_To_Bd09(location.getLatitude(), location.getLongitude());
			location.setLatitude(latlng.getLat());
			location.setLongitude(latlng.getLng());
        }
	}
	
	@Override
	public Bundle getExtras() {
		return mLocation.getExtras();
	}

	@Override
	public void setExtras(Bundle extras) {
		mLocation.setExtras(extras);
	}

	@Override
	public int getLocationType() {
		return mLocation.getLocationType();
	}

	@Override
	public String getCountry() {
		return mLocation.getCountry();
	}

	@Override
	public double getLatitude() {
		return mLocation.getLatitude();
	}

	@Override
	public double getLongitude() {
		return mLocation.getLongitude();
	}

	@Override
	public float getAccuracy() {
		return mLocation.getAccuracy();
	}

	@Override
	public String getProvider() {
		return mLocation.getProvider();
	}

	@Override
	public float getBearing() {
		return mLocation.getBearing();
	}

	@Override
	public long getTime() {
		return mLocation.getTime();
	}

	@Override
	public float getSpeed() {
		return mLocation.getSpeed();
	}

	@Override
	public double getAltitude() {
		return mLocation.getAltitude();
	}

	@Override
	public void setLatitude(double latitude) {
		// Setters write through to the wrapped AMapLocation without any coordinate conversion, so
		// values set here are taken as already in the reported system.
		mLocation.setLatitude(latitude);
	}

	@Override
	public void setLongitude(double longitude) {
		mLocation.setLongitude(longitude);
	}

	@Override
	public void setAccuracy(float accuracy) {
		mLocation.setAccuracy(accuracy);
	}

	@Override
	public void setBearing(float bearing) {
		mLocation.setBearing(bearing);
	}

	@Override
	public void setTime(long time) {
		mLocation.setTime(time);
	}

	@Override
	public void setSpeed(float speed) {
		mLocation.setSpeed(speed);
	}

	@Override
	public void setAltitude(float altitude) {
		mLocation.setAltitude(altitude);
	}
	
	@Override
	public MapException getException() {
		// A new exception object is built on every call, even when the error code shows success.
		return new GDMapException(mLocation.getErrorCode(), mLocation.getErrorInfo()); 
	};

	@Override
	public AMapLocation get() {
		return mLocation;
	}

	@Override
	public void setAddress(XRegeocodeAddress regeocodeAddress) {
		// Copies the reverse-geocode fields onto the AMap location. The formatted address becomes
		// the address, and the street number goes into the number field, which getStreetNum reads
		// back.
		mLocation.setAddress(regeocodeAddress.getFormatAddress());
		mLocation.setCity(regeocodeAddress.getCity());
		mLocation.setDistrict(regeocodeAddress.getDistrict());
		mLocation.setStreet(regeocodeAddress.getStreet());
		mLocation.setProvince(regeocodeAddress.getProvince());
		mLocation.setNumber(regeocodeAddress.getStreetNum());
	}
	
	@Override
	public void setAddress(String address) {
		mLocation.setAddress(address);
	}
	
	@Override
	public String getAddress() {
		return mLocation.getAddress();
	}
	
	@Override
	public String getStreet() {
		return mLocation.getStreet();
	}
	
	@Override
	public String getStreetNum() {
		return mLocation.getStreetNum();
	}

	@Override
	public String toString() {
		// Falls back to Object.toString when no location is wrapped.
		if(mLocation != null){
			return mLocation.toString();
		}
		return super.toString();
	}

	@Override
	public String getCity() {
		return mLocation.getCity();
	}

	@Override
	public String getProvince() {
		return mLocation.getProvince();
	}

	@Override
	public String getDistrict() {
		return mLocation.getDistrict();
	}
}
