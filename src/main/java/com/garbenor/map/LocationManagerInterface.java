/*
 * Continuous location updates of one map implementation.
 */
package com.garbenor.map;

public interface LocationManagerInterface {
	void requestLocationData(String provider, long minTime, float minDistance, LocationListener listener);

	void removeUpdates(LocationListener listener);

	void setNeedDesc(boolean needDesc);

	void setGpsEnable(boolean enable);
}
