/*
 * Long-connection pool for the SVS servers (connectionMode other than "1"), the SVS twin of
 * TSSConnectionPool: sockets stay open and are handed out again after freeConnection. The
 * addresses and limits come from PropertiesConfigForSVS. Daemon timers repair failed connections,
 * send a heartbeat every heatbeatTime ms so idle sockets stay open, and trim the free and failed
 * lists to maxConnNum.
 */
package cn.org.bjca.client.framework.connectionpool;

import bjca.org.util.LoggerUtil;

import cn.org.bjca.client.config.PropertiesConfigForSVS;
import cn.org.bjca.client.exceptions.ConnectException;
import cn.org.bjca.client.framework.SVSAddress;
import cn.org.bjca.client.framework.SVSConnection;
import cn.org.bjca.client.framework.connection.Connection;
import cn.org.bjca.client.security.DefaultSecurityEngineDeal;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class SVSConnectionPool implements ConnectionPool {

	private static volatile SVSConnectionPool poolInstance = null;

	private final Vector<SVSConnection> freeConnections = new Vector<SVSConnection>();

	private final Vector<SVSConnection> usedConnections = new Vector<SVSConnection>();

	private final Vector<SVSConnection> errorConnections = new Vector<SVSConnection>();

	private final ArrayList addressList;

	private final int maxConnNum;

	private final int timeout;

	private final Timer timer = new Timer(true);

	private static final long repairInterval = 5 * 60 * 1000;

	private static final long checkFreeConnections = 12 * 60 * 60 * 1000;

	public static SVSConnectionPool getInstance() {
		if (null == poolInstance) {
			synchronized (SVSConnectionPool.class) {
				if (null == poolInstance) {
					poolInstance = new SVSConnectionPool();
				}
			}
		}
		return poolInstance;
	}

	private SVSConnectionPool() {
		addressList = PropertiesConfigForSVS.getAddressList();
		maxConnNum = PropertiesConfigForSVS.getMaxConnNum();
		timeout = PropertiesConfigForSVS.getTimeout();
		int initNum = Math.min(Math.min(PropertiesConfigForSVS.getMinConnNum(), maxConnNum), 500);
		for (int i = 0; i < initNum; i++) {
			SVSAddress sa = (SVSAddress) addressList.get(i % addressList.size());
			try {
				freeConnections.add(newConnection(sa));
			} catch (ConnectException e) {
				SVSConnection sc = new SVSConnection();
				sc.setSvsAddress(sa);
				errorConnections.add(sc);
				LoggerUtil.errorlog("Create connection error ,when initialization connection pool! ", e);
			}
		}
		timer.schedule(new TimerTask() {
			public void run() {
				repairConnection();
			}
		}, repairInterval, repairInterval);
		timer.schedule(new TimerTask() {
			public void run() {
				try {
					new DefaultSecurityEngineDeal("BJCADevice").getActiveThreadNum();
				} catch (Exception e) {
					LoggerUtil.errorlog("heatbeat error !" + e);
				}
			}
		}, PropertiesConfigForSVS.getHeatbeatTime(), PropertiesConfigForSVS.getHeatbeatTime());
		timer.schedule(new TimerTask() {
			public void run() {
				synchronized (SVSConnectionPool.this) {
					while (freeConnections.size() > maxConnNum) {
						close(freeConnections.remove(0));
					}
					while (errorConnections.size() > maxConnNum) {
						errorConnections.remove(0);
					}
				}
			}
		}, checkFreeConnections, checkFreeConnections);
	}

	synchronized void repairConnection() {
		for (SVSConnection sc : new ArrayList<SVSConnection>(errorConnections)) {
			close(sc);
			try {
				freeConnections.add(newConnection(sc.getSvsAddress()));
				errorConnections.remove(sc);
				LoggerUtil.systemlog("Repairing connection success ! The address is " + sc.getSvsAddress().getIp());
			} catch (ConnectException e) {
				LoggerUtil.debuglog("Exception in repairing the error connection !", e);
			}
		}
	}

	public synchronized SVSConnection getC() throws ConnectException {
		long startTime = System.currentTimeMillis();
		while (freeConnections.isEmpty() && maxConnNum != 0 && usedConnections.size() >= maxConnNum) {
			if (errorConnections.size() >= maxConnNum) {
				return null;
			}
			try {
				wait(timeout);
			} catch (InterruptedException e) {
				LoggerUtil.errorlog("Connection pool InterruptedException!", e);
			}
			if (timeout != 0 && System.currentTimeMillis() - startTime > timeout) {
				return null;
			}
		}
		SVSConnection sc;
		if (!freeConnections.isEmpty()) {
			sc = freeConnections.remove(0);
		} else {
			SVSAddress sa = (SVSAddress) addressList.remove(0);
			addressList.add(sa);
			sc = newConnection(sa);
		}
		usedConnections.add(sc);
		return sc;
	}

	private static SVSConnection newConnection(SVSAddress sa) throws ConnectException {
		SVSConnection sc = new SVSConnection();
		sc.setSvsAddress(sa);
		try {
			sc.setConn(new Connection(sa.getIp(), sa.getPort()));
		} catch (Exception e) {
			LoggerUtil.errorlog(sa.getIp() + " connection error !", e);
			throw new ConnectException("Connect server error !");
		}
		LoggerUtil.systemlog("Create new connection success ! The address is " + sa.getIp() + ":" + sa.getPort());
		return sc;
	}

	private static void close(SVSConnection sc) {
		try {
			if (sc.getConn() != null) {
				sc.getConn().close();
			}
		} catch (Exception e) {
			LoggerUtil.debuglog("Exception in closed connection!", e);
		}
	}

	public synchronized void freeConnection(SVSConnection sc) {
		usedConnections.remove(sc);
		freeConnections.add(sc);
		notifyAll();
	}

	public synchronized void setErrorConnection(SVSConnection sc) {
		usedConnections.remove(sc);
		errorConnections.add(sc);
		notifyAll();
	}

	public synchronized boolean release() {
		timer.cancel();
		for (Vector<SVSConnection> list : java.util.Arrays.asList(freeConnections, usedConnections, errorConnections)) {
			for (SVSConnection sc : list) {
				close(sc);
			}
			list.clear();
		}
		poolInstance = null;
		return true;
	}
}
