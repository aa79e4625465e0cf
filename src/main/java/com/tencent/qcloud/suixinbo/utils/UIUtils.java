/*
 * Traffic counters of this app, for the debug byte counter.
 */
package com.tencent.qcloud.suixinbo.utils;

import android.net.TrafficStats;
import android.os.Process;

public class UIUtils {

	public static long RxBytes() {
		return TrafficStats.getUidRxBytes(Process.myUid());
	}

	public static long TxBytes() {
		return TrafficStats.getUidTxBytes(Process.myUid());
	}
}
