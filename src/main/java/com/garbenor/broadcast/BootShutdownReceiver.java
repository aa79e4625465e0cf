/*
 * On each broadcast, calls onBootShutdown on every application manager that implements
 * BootShutdownPlugin, in the order getManagers returns them.
 */
package com.garbenor.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garbenor.core.XApplication;

public class BootShutdownReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		for(BootShutdownPlugin plugin:XApplication.getManagers(BootShutdownPlugin.class)){
			plugin.onBootShutdown();
		}
	}

}
