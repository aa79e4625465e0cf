/*
 * An AMap ground overlay.
 */
package com.garbenor.map.impl.gd;

import com.amap.api.maps.model.GroundOverlay;
import com.garbenor.map.XGroundOverlay;

public class GDGroundOverlay implements XGroundOverlay {

	final GroundOverlay mOverlay;

	public GDGroundOverlay(GroundOverlay overlay) {
		mOverlay = overlay;
	}

	@Override
	public void remove() {
		mOverlay.remove();
	}

	@Override
	public void setVisible(boolean visible) {
		mOverlay.setVisible(visible);
	}

	@Override
	public boolean isVisible() {
		return mOverlay.isVisible();
	}
}
