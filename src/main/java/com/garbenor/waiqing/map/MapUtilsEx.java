/*
 * Map helpers of the field-staff screens; route planning is the one in WUtils (external map apps).
 */
package com.garbenor.waiqing.map;

import com.garbenor.core.BaseActivity;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XLocation;
import com.garbenor.waiqing.utils.WUtils;

public class MapUtilsEx {

	public static void requestRoutePlanning(BaseActivity activity, XLocation srcLocation,
			XLatLng disLatLng, String disName) {
		WUtils.requestRoutePlanning(activity, srcLocation, disLatLng, disName);
	}
}
