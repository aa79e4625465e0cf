/*
 * Chooses, at startup, the connection pools that message sending uses, and releases them later.
 * TransportTool reads these static fields directly, so initConnectionPool must run before any
 * message is sent.
 */
package cn.org.bjca.client.framework.transport;

import cn.org.bjca.client.config.PropertiesConfig;
import cn.org.bjca.client.config.PropertiesConfigForSVS;
import cn.org.bjca.client.config.PropertiesConfigForTSS;
import cn.org.bjca.client.framework.connectionpool.ConnectionPool;
import cn.org.bjca.client.framework.connectionpool.SVSConnectionPool;
import cn.org.bjca.client.framework.connectionpool.ShortConnectionPool;
import cn.org.bjca.client.framework.connectionpool.TSSConnectionPool;
import cn.org.bjca.client.framework.connectionpool.TSSShortConnectionPool;

public class Transport {

	static ConnectionPool svsPool = null;
	static ConnectionPool tssPool = null;

	public static boolean initConnectionPool() {

		int svsServerNum = PropertiesConfigForSVS.getAddressList().size();
		int tssServerNum = PropertiesConfigForTSS.getAddressList().size();

		String mode = PropertiesConfig.getConnectionMode();

		if (svsServerNum > 0) {
			// Mode "1" selects the short-connection pool classes, and any other value selects the
			// regular pools.
			if (mode.equals("1")) {
				svsPool = ShortConnectionPool.getInstance();
			} else {
				svsPool = SVSConnectionPool.getInstance();
			}
		}

		if (tssServerNum > 0) {
			if (mode.equals("1")) {
				tssPool = TSSShortConnectionPool.getInstance();
			} else {
				tssPool = TSSConnectionPool.getInstance();
			}
		} else {
			// With no TSS servers configured, TSS traffic goes through the same pool object as
			// SVS.
			tssPool = svsPool;
		}

		return true;
	}

	/** 释放连接池 */
	public static boolean releaseConnectionPool() {
		// Both releases run before the results are combined, so the second pool is released even
		// if the first one fails.
		boolean hr1 = svsPool == null || svsPool.release();
		boolean hr2 = tssPool.release();
		return hr1 && hr2;
	}
}
