/*
 * Builds the location side of one map implementation (AMap: GDLocateCreator).
 */
package com.garbenor.map;

public interface LocateCreator {
	XLocationManager createLocationManager();

	LocationManagerInterface createLocationManagerInterface();

	/** An empty location of the implementation's type, filled by the caller. */
	XLocation<?> createLocation(String provider);
}
