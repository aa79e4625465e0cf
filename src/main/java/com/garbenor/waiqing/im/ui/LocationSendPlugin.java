/*
 * The chat panel's location entry: sends the user's last known position as a text message whose
 * content is "lat,lng".
 */
package com.garbenor.waiqing.im.ui;

import com.garbenor.core.R;
import com.garbenor.core.XApplication;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.SendPlugin;
import com.garbenor.map.XLocation;
import com.garbenor.map.XLocationManager;

public class LocationSendPlugin extends SendPlugin {

	public LocationSendPlugin() {
		super(XApplication.getApplication().getString(R.string.location), R.drawable.main2_icon_chat_location);
	}

	@Override
	public void onSend(ChatActivity activity) {
		XLocation location = XLocationManager.getLastKnownLocation();
		if (location == null) {
			com.garbenor.core.ToastManager.getInstance(activity).show(R.string.locus_can_not_get_ta_location_newly);
			return;
		}
		activity.sendText(location.getLatitude() + "," + location.getLongitude());
	}
}
