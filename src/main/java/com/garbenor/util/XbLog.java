/*
 * Sends tagged messages to named FileLogger channels: "camera_i" without logcat, or "info" echoed
 * to logcat. The two-string d writes to logcat only when SystemUtils reports debug.
 */
package com.garbenor.util;

import android.util.Log;

import com.garbenor.core.FileLogger;
import com.garbenor.utils.SystemUtils;

public class XbLog {
	
	static{
		// Runs once when the class is first loaded, before any logging call.
		FileLogger.addFindClasses(XbLog.class);
	}

	public static void i(String tag, String message){
		String msg=tag+":"+message;
		FileLogger.getInstance("camera_i").log(msg);
	}

	public static void d(String tag, String message){
		 if(SystemUtils.isDebug()){
			 Log.i(tag, tag+":"+message);
		 }
	}

	public static void info(String tag, Object... c){
		FileLogger.getInstance("info").setLogcat(true).log(tag,c);
	}

	public static void d(String tag, Object... c){
		FileLogger.getInstance("info").setLogcat(true).log(tag,c);
	}

	public static void debug(){
		FileLogger.getInstance("info").setLogcat(true).log(new FileLogger.Record(Thread.currentThread().getStackTrace()));
	}
	
}
