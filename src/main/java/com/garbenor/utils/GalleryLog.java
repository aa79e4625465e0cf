package com.garbenor.utils;

import com.garbenor.core.FileLogger;

/** The gallery's log, written to the "gallery" file log. */
public class GalleryLog {
	public static void i(String tag, String msg) {
		FileLogger.getInstance("gallery").log(tag + ": " + msg);
	}
}
