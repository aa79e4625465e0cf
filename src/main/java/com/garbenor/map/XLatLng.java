/*
 * Immutable latitude/longitude pair with exact equality and a rounded comparison.
 */
package com.garbenor.map;

import java.io.Serializable;
import java.math.BigDecimal;

public class XLatLng implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public final double latitude;
	public final double longitude;

	public XLatLng(double latitude, double longitude) {
		super();
		this.latitude = latitude;
		this.longitude = longitude;
	}
	
	public double getLat(){
		return latitude;
	}
	
	public double getLng(){
		return longitude;
	}
	
	@Override
	public boolean equals(Object o) {
		if(o == this){
			return true;
		}
		if(o != null && o instanceof XLatLng){
			XLatLng xl = (XLatLng)o;
			return xl.latitude == this.latitude && xl.longitude == this.longitude;
		}
		return false;
	}
	
	/**
	 * Compares both coordinates with the rounded static requals instead of exact doubles.
	 */
	public boolean requals(Object o){
		if(o == this){
			return true;
		}
		if(o != null && o instanceof XLatLng){
			XLatLng xl = (XLatLng)o;
			return requals(xl.latitude, this.latitude) && requals(xl.longitude, this.longitude);
		}
		return false;
	}
	
	/**
	 * Rounds each value, through its decimal string, to 13 places half-down before comparing;
	 * 1.00000000000001 and 1.0 both become 1.0000000000000 and match. NaN or infinity makes the
	 * BigDecimal constructor throw, which is caught and yields false.
	 */
	public static boolean requals(double d1,double d2){
		try {
			BigDecimal bd1 = new BigDecimal(Double.toString(d1));
			BigDecimal bd2 = new BigDecimal(Double.toString(d2));
			return bd1.setScale(13, BigDecimal.ROUND_HALF_DOWN).doubleValue() 
					== bd2.setScale(13, BigDecimal.ROUND_HALF_DOWN).doubleValue();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Truncates lat*19+lng, so (30.5, 120.2) gives 699; exactly equal points always share a
		// hash.
		return (int)(latitude*19+longitude);
	}
}
