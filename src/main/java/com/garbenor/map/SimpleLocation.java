/*
 * Plain serializable location that keeps a latitude, longitude and address text and answers the
 * XLocation contract from them. Every setter is a no-op and the remaining getters return 0 or
 * null. Values therefore change only through the constructor or the public fields.
 */
package com.garbenor.map;

import android.os.Bundle;

import com.garbenor.utils.JsonAnnotation;

import java.io.Serializable;

public class SimpleLocation implements XLocation<String>,Serializable{

	/**
	 * The annotation lists two JSON keys for this one field.
	 */
	@JsonAnnotation(jsonKey="location,address")
	public String location;
	public double lat;
	public double lng;
	
	public double lat2;
	public double lng2;
	
	public SimpleLocation() {
		super();
	}
	
	/**
	 * Only lat and lng are set; location stays null until it is assigned directly.
	 */
	public SimpleLocation(double lat,double lng) {
		super();
		this.lat = lat;
		this.lng = lng;
	}



	@Override
	public void setAltitude(float altitude) {
		
	}

	@Override
	public void setBearing(float bearing) {
		
	}

	@Override
	public void setSpeed(float speed) {
		
	}

	@Override
	public void setTime(long time) {
		
	}

	@Override
	public void setLatitude(double latitude) {
		
	}

	@Override
	public void setLongitude(double longitude) {
		
	}

	@Override
	public void setAccuracy(float accuracy) {
		
	}

	@Override
	public void setExtras(Bundle extras) {
		
	}

	@Override
	public String getProvider() {
		return null;
	}

	@Override
	public double getLatitude() {
		return lat;
	}

	@Override
	public double getLongitude() {
		return lng;
	}

	@Override
	public float getAccuracy() {
		return 0;
	}

	@Override
	public float getSpeed() {
		return 0;
	}

	@Override
	public long getTime() {
		return 0;
	}

	@Override
	public double getAltitude() {
		return 0;
	}

	@Override
	public float getBearing() {
		return 0;
	}

	@Override
	public Bundle getExtras() {
		return null;
	}

	/**
	 * getAddress and get both return location, so the address text doubles as this location's
	 * String payload.
	 */
	@Override
	public String getAddress() {
		return location;
	}

	@Override
	public void setAddress(String str) {
	}

	@Override
	public String getProvince() {
		return null;
	}

	@Override
	public String getCountry() {
		return null;
	}

	@Override
	public String getCity() {
		return null;
	}

	@Override
	public String getDistrict() {
		return null;
	}

	@Override
	public String getStreet() {
		return null;
	}

	@Override
	public String getStreetNum() {
		return null;
	}



	@Override
	public void setAddress(XRegeocodeAddress address) {
		
	}


	@Override
	public String get() {
		return location;
	}

	@Override
	public int getLocationType() {
		return 0;
	}

	@Override
	public MapException getException() {
		return null;
	}


}
