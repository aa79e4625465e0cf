package com.garbenor.compat;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/** Starts a service the way the platform version allows (as foreground service from API 26). */
public class ServiceCompat {

	public static ComponentName startForegroundService(Context context, Intent intent) {
		if (Build.VERSION.SDK_INT >= 26) {
			return context.startForegroundService(intent);
		}
		return context.startService(intent);
	}

	public static ComponentName startForegroundService(Context context, Class<? extends Service> c) {
		return startForegroundService(context, new Intent(context, c));
	}
}
