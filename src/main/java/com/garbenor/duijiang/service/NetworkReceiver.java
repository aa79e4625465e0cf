/*
 * Passes connectivity changes to the talk service as its Cmd_NetChanged command.
 */
package com.garbenor.duijiang.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.x.security.IntentUtils;

public class NetworkReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		IntentUtils.networkChanged(context);
	}
}
