/*
 * Receives location updates from LocationManagerProxy.
 */
package com.garbenor.map;

import android.os.Bundle;

public interface LocationListener {
	void onLocationChanged(XLocation location);

	void onStatusChanged(String provider, int status, Bundle extras);

	void onProviderEnabled(String provider);

	void onProviderDisabled(String provider);
}
