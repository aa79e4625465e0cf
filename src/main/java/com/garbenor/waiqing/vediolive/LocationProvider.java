/*
 * Gives the latest known location to the watermark and picture code (null when none is known).
 */
package com.garbenor.waiqing.vediolive;

import com.garbenor.map.XLocation;

public interface LocationProvider {
	XLocation getLocation();
}
