/*
 * Writes media log lines to logcat with the tag prefixed; i also appends them to the "media_i"
 * file log.
 */
package com.garbenor.media.utils;

import android.util.Log;

import com.garbenor.core.FileLogger;

public class MediaLog {

	public static void i(String tag,String text){
		String log = tag + ":" + text;
		Log.i(tag, log);
		FileLogger.getInstance("media_i").log(log);
	}
	
	public static void d(String tag,String text){
		Log.i(tag, tag + ":" + text);
	}
}
