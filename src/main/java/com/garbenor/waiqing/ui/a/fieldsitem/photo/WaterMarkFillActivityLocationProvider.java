/*
 * Keeps the address of the fill screen's latest location fix for photo water marks; the screen
 * asks for a fix (with address) when this is attached.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.photo;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.map.XLocation;
import com.garbenor.waiqing.activity.fun.FillActivity;

public class WaterMarkFillActivityLocationProvider extends ActivityPlugin<FillActivity>{

	private String mLocation;

	@Override
	protected void onAttachActivity(FillActivity activity) {
		super.onAttachActivity(activity);
		activity.requestLocate();
	}

	/** Told of each fix the screen gets. */
	public void onLocationChanged(XLocation<?> location){
		if(location != null && location.getAddress() != null){
			mLocation = location.getAddress();
		}
	}

	public String getLocation(){
		return mLocation;
	}
}
