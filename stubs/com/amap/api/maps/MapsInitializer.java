/*
 * Stand-in for AMap 3D map SDK (com.amap.api:3dmap): global settings: the offline data directory and the application context.
 */
package com.amap.api.maps;

import android.content.Context;

public final class MapsInitializer {

	/** Directory of offline map data. */
	public static String sdcardDir;

	private static Context sContext;

	private MapsInitializer() {
	}

	public static void initialize(Context context) {
		sContext = context.getApplicationContext();
	}

	/** The application: the one given to initialize, else the process's. */
	public static Context getContext() {
		if (sContext == null) {
			try {
				sContext = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
			} catch (Exception e) {
				throw new IllegalStateException("MapsInitializer not initialized", e);
			}
		}
		return sContext;
	}
}
