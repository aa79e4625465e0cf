/*
 * Sends each debug line to the FileLogger instance named "duijiang".
 */
package com.tencent.qcloud.suixinbo;

import com.garbenor.core.FileLogger;

public class VedioLiveDebugLog {

	public static void write(String value) {
		FileLogger.getInstance("duijiang").log(value);
	}
}
