/*
 * Location contract covering coordinates, accuracy, speed, bearing, altitude, time, extras and
 * address parts, with E as the type that get returns. SimpleLocation implements it with String.
 */
package com.garbenor.map;

import android.os.Bundle;

public interface XLocation<E> {


	public void setLatitude(double latitude);

	public void setLongitude(double longitude);

	public void setAccuracy(float accuracy);
	
	public void setAltitude(float altitude);
	
	public void setBearing(float bearing);

	public void setSpeed(float speed);

	public void setTime(long time);

	public String getProvider();

	public double getLatitude();

	public double getLongitude();

	public float getAccuracy();

	public float getSpeed();

	public long getTime();

	public double getAltitude();
	
	public float getBearing();

	public Bundle getExtras();
	
	public void setExtras(Bundle extras);

	public String getAddress();

	String getProvince();
	
	String getCountry();
	
	String getCity();


	String getDistrict();
	
	String getStreet();
	
	String getStreetNum();

	public void setAddress(String str);
	
	/**
	 * This overload takes an XRegeocodeAddress; the other takes plain text.
	 */
	public void setAddress(XRegeocodeAddress address);

	public E get();

	int getLocationType();

	MapException getException();
}
