/*
 * Connectivity changes: when the network is back, the locate service is started again (marked
 * as started from the network) so a track paused offline goes on.
 */
package com.garbenor.locate.keepalive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garbenor.locate.LocateManager;
import com.garbenor.utils.SystemUtils;

public class NetworkReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (SystemUtils.isNetworkAvailable(context)) {
			LocateManager.startLocateServiceFromNet(context);
		}
	}
}
