/*
 * Builds the screen frame of an activity from the ActivityScreen class registered last
 * (ActivityScreen itself when none is).
 */
package com.garbenor.core;

import android.app.Activity;

public class XScreenFactory {

	private static Class<? extends ActivityScreen> sImplementation = ActivityScreen.class;

	public static void registerImplementation(Class<? extends ActivityScreen> c) {
		sImplementation = c;
	}

	public static ActivityScreen wrap(Activity activity, BaseActivity.BaseAttribute attribute) {
		try {
			return sImplementation.getConstructor(Activity.class, BaseActivity.BaseAttribute.class).newInstance(activity, attribute);
		} catch (Exception e) {
			FileLogger.InfoLogger.log(new FileLogger.Record(e));
			return new ActivityScreen(activity, attribute);
		}
	}
}
