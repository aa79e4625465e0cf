/*
 * The map's controls and gestures.
 */
package com.garbenor.map;

public interface XUISettings {
	void setZoomControlsEnabled(boolean enabled);

	void setMyLocationButtonEnabled(boolean enabled);

	void setScaleControlsEnabled(boolean enabled);

	void setCompassEnabled(boolean enabled);

	void setRotateGesturesEnabled(boolean enabled);

	void setTiltGesturesEnabled(boolean enabled);

	void setZoomGesturesEnabled(boolean enabled);

	void setScrollGesturesEnabled(boolean enabled);

	void setAllGesturesEnabled(boolean enabled);
}
