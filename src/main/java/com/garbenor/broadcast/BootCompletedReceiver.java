/*
 * Logs a warning through the application logger each time this receiver gets its broadcast.
 */
package com.garbenor.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garbenor.core.XApplication;

public class BootCompletedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		XApplication.getLogger().warning("boot completed");
	}

}
