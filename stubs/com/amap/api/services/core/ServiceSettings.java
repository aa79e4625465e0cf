/*
 * Stand-in for AMap search SDK (com.amap.api:search): records the user's privacy consent given to
 * the search services (the stand-in sends nothing off the device, so nothing waits on it).
 */
package com.amap.api.services.core;

import android.content.Context;

public class ServiceSettings {

	private static boolean privacyShown;
	private static boolean privacyAgreed;

	public static synchronized void updatePrivacyShow(Context context, boolean shown, boolean contained) {
		privacyShown = shown && contained;
	}

	public static synchronized void updatePrivacyAgree(Context context, boolean agreed) {
		privacyAgreed = agreed;
	}
}
