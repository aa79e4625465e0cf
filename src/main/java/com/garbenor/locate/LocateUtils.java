/*
 * Helpers for upload parameters: one rounds a timestamp down to the start of its day in seconds,
 * and another maps a location to its numeric type string.
 */
package com.garbenor.locate;

import android.location.LocationManager;

import com.garbenor.map.XLocation;
import com.garbenor.map.XLocationManager;
import com.garbenor.utils.DateUtils;

import java.util.Calendar;

public class LocateUtils {

	/**
	 * Guesses the unit from the digit count: more than 10 digits is read as milliseconds,
	 * otherwise as seconds. So 1234567890123 is used as it is, while 1234567890 is first
	 * multiplied by 1000, and both results are that day's 00:00 in seconds.
	 */
	public static long getDayZeroClockSecond(long time){
		if(String.valueOf(time).length() > 10){
			Calendar c1 = DateUtils.ThreadLocalCalendar.get();
			c1.setTimeInMillis(time);
			setZeroClock(c1);
			return c1.getTimeInMillis() / 1000;
		}else{
			Calendar c1 = DateUtils.ThreadLocalCalendar.get();
			c1.setTimeInMillis(time * 1000);
			setZeroClock(c1);
			return c1.getTimeInMillis() / 1000;
		}
	}
	
	public static void setZeroClock(Calendar c){
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
	}
	
	/**
	 * A mock location gives "5" before the provider is looked at; GPS gives "3", network gives
	 * "2", and any other provider, including null, gives "1".
	 */
	public static String getLocationTypeHttpParam(XLocation location){
		if(XLocationManager.isMockLocation(location)){
			return String.valueOf(5);
		}else{
			String provider = location.getProvider();
			if(LocationManager.GPS_PROVIDER.equals(provider)){
				return String.valueOf(3);
			}else if(LocationManager.NETWORK_PROVIDER.equals(provider)){
				return String.valueOf(2);
			}
		}
		return String.valueOf(1);
	}
}
