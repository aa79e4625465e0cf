/*
 * Remembers whether the camera was running (recording, pushing), so a camera service that is
 * started again resumes it. Kept in shared preferences so it outlives the process.
 */
package com.garbenor.camera.video;

import android.content.Context;
import android.content.SharedPreferences;

import com.garbenor.core.XApplication;

public class RestartManager {

	private static final String KEY_RUN = "run";

	private static SharedPreferences prefs() {
		return XApplication.getApplication().getSharedPreferences("camera_restart", Context.MODE_PRIVATE);
	}

	/** A new camera screen: nothing is left to resume. */
	public static void reset() {
		prefs().edit().clear().commit();
	}

	public static void setRestart(boolean run) {
		setRestart(KEY_RUN, run);
	}

	public static void setRestart(String key, boolean run) {
		prefs().edit().putBoolean(key, run).commit();
	}

	public static boolean isRestart() {
		return isRestart(KEY_RUN);
	}

	public static boolean isRestart(String key) {
		return prefs().getBoolean(key, false);
	}
}
