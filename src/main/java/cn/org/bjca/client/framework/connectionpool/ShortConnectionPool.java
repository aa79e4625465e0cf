/*
 * Opens a fresh socket connection for every request instead of reusing one. getC picks the next
 * address from the shared configured list in round-robin order and tries up to three times to
 * connect; freeConnection closes the connection afterwards. When an address fails every attempt
 * and other addresses remain, it moves from that list into errorConnections. A daemon timer
 * started by the singleton constructor retries those addresses every repairInterval and puts
 * reachable ones back into the list.
 */
package cn.org.bjca.client.framework.connectionpool;

import bjca.org.util.LoggerUtil;

import cn.org.bjca.client.config.PropertiesConfigForSVS;
import cn.org.bjca.client.exceptions.ConnectException;
import cn.org.bjca.client.framework.SVSAddress;
import cn.org.bjca.client.framework.SVSConnection;
import cn.org.bjca.client.framework.connection.Connection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * Function: 短连接连接池
 *
 * @ClassName: ShortConnectionPool
 */
public class ShortConnectionPool implements ConnectionPool {

	/**
	 * Static and shared: getC reads and advances it under the instance lock, resetting it to 0
	 * once it reaches the list size.
	 */
	private static int balanceFlag = 0;// 轮询选取地址的下标
	private static volatile ShortConnectionPool poolInstance = null;
	
	/**
	 * Keyed by "ip:port" string, so a later put for the same IP and port replaces the earlier address.
	 */
	private static HashMap	errorConnections= new HashMap();;// 错误连接map：申请连接出错的ip地址
	

	/**
	 * Overwritten from configuration in the constructor; newConnection applies it as the read
	 * timeout after Connection has set its own.
	 */
	private static int timeout = 30000;//socket读超时时间
		
	/**
	 * Period of the repair timer in milliseconds; the first run starts immediately.
	 */
	private static long repairInterval = 60000;//自动扫描间隔（一分钟）

	/**
	 * Return the single instance of ShortConnectionPool
	 * @return
	 */
	public static ShortConnectionPool getInstance() {
		// Double-checked locking: the volatile field lets the unsynchronized check see a fully
		// built instance, and the second check under the class lock stops two threads from each
		// building one and starting two repair timers.
		if (poolInstance == null) {
			synchronized (ShortConnectionPool.class) {
				if (poolInstance == null) {
					System.out
							.println("========================================");
					LoggerUtil
							.systemlog("========================================");
					LoggerUtil.systemlog("Start use short connection !");
					LoggerUtil
							.systemlog("========================================");
					poolInstance = new ShortConnectionPool();
				}
			}
		}
		return poolInstance;
	}

	private ShortConnectionPool() {		
		timeout = PropertiesConfigForSVS.getTimeout();
		// Runs once per instance, so only one repair timer exists.
		autoRepairConnection();
	}
	
	
	@Override
	public synchronized SVSConnection getC() throws ConnectException {
		// 查看请求连接的个数是否大于配置集合中的IP地址的长度
		if (PropertiesConfigForSVS.getAddressList().size() <= balanceFlag) {
			// With a list of 2 and balanceFlag 2, this call uses index 0 and the next call uses
			// index 1.
			balanceFlag = 0;
		}
		SVSConnection conn = null;//SVSConnection封装了socket通讯
		ArrayList<SVSAddress> addressList=PropertiesConfigForSVS.getAddressList();
		// On an empty list, get throws IndexOutOfBoundsException; the null check only covers a
		// null element stored in the list.
		SVSAddress svsAddress = addressList.get(balanceFlag);// 获取IP和端口
		if (svsAddress == null)
			return null;
		else
			balanceFlag++;
		
		int count = 0;
		boolean flag = false;
		// count is incremented in the condition, so three failures leave it at 3 and end the loop;
		// on success, break leaves at once.
		while (flag == false && count++ < 3) {// 尝试连接3次
			try {
				conn = newConnection(svsAddress);
				flag = true;
				break;
			} catch (Exception e) {
				LoggerUtil.errorlog(svsAddress.getIp()
						+ " connection error ! create new connection exceptions !", e);
				flag = false;
			}
		}
		
		//如果3次尝试不成功并且备用IP地址list大于1个，将出现异常的IP，加入到出错的IP集合中
		if (!flag && count >= 3 && addressList != null && addressList.size() > 1) {
			setErrorConnection(svsAddress);
		}
		
		// conn stays null whenever every attempt failed, so callers get ConnectException rather
		// than null.
		if(conn == null){
			throw new ConnectException();
		}else{
			return conn;
		}
	}

	
	/**
	 * 
	 * function: 得到一个新的连接
	 *
	 * @return svsConnection
	 * @throws ConnectException
	 */
	private static SVSConnection newConnection(SVSAddress svsAddress) throws ConnectException {

		SVSConnection svsConnection = new SVSConnection();
		svsConnection.setSvsAddress(svsAddress);
		if (svsAddress == null) {
			LoggerUtil.debuglog("newConnection svsAddress is null");
			return null;
		}
		Connection conn = null;
		try {
			conn = new Connection(svsAddress.getIp(), svsAddress.getPort());// 获得一个连接ip,port
			// Replaces the connection timeout set by Connection with the configured read timeout;
			// setSoLinger(true, 1) makes close wait up to one second for unsent data.
			conn.getSocket().setSoTimeout(timeout);
			conn.getSocket().setSoLinger(	true, 1);
		} catch (Exception e) {
			// Any failure here, including the socket option calls, becomes a ConnectException
			// carrying ip:port, which getC counts as one failed attempt.
			throw new ConnectException("Connect server " + svsAddress.getIp() + ":" + svsAddress.getPort() + " error !", e);// 抛出异常
		}
		svsConnection.setConn(conn);
		return svsConnection;
	}

	/**
	 * 连接错误的时候 包括UnKnowHost Exception || IOException :
	 * 创建错误的连接 && 连接池中减一个连接
	 * 
	 * @param 错误的连接ip地址
	 */
	public synchronized void setErrorConnection(SVSAddress address) {
		errorConnections.put(address.getIp() + ":" + address.getPort(), address);
		// Removes by equals from the shared list, so getC stops choosing this address until
		// repairConnection adds it back.
		PropertiesConfigForSVS.getAddressList().remove(address);
	}

	
	/**
	 * 
	 * function: 安全地关闭连接
	 *
	 * @param conn
	 */
	@Override
	public void setErrorConnection(SVSConnection svsConnection) {
		// This overload only closes the socket; taking an address out of rotation is done by the
		// SVSAddress overload, which getC calls itself.
		if (svsConnection == null) {
			LoggerUtil.errorlog("error in closed connection! conn is null!");
			return;
		}
		Connection conn = svsConnection.getConn();
		try {
			conn.close();
		} catch (IOException ex) {
			LoggerUtil.errorlog("Exception in closed connection!", ex);
		}
	}
	
	
	/**
	 * 
	 * function: 自动修复失败连接
	 */
	static synchronized void autoRepairConnection() {
		// Timer(true) runs on a daemon thread, so it does not keep the JVM alive.
		Timer timer = new Timer(true);
		timer.schedule(new TimerTask() {
			public void run() {
				repairConnection();
			}
		}, 0, repairInterval);
	}
	
	/**
	 * 真正的实现自动修复错误连接的方法
	 */
	static void repairConnection() {

		int connSize = errorConnections.size();
		LoggerUtil.debuglog("The total number of wrong connection == "+ connSize);
		if (connSize > 0) {
			ArrayList<String> keys;
			synchronized (getInstance()) {
				keys = new ArrayList<String>(errorConnections.keySet());
			}
			Iterator<String> iter = keys.iterator();
			while (iter.hasNext()) {
				LoggerUtil.debuglog("rest error connection number == "+ errorConnections.size());
				LoggerUtil.debuglog("The wrong connection pool size == "+ errorConnections.size());
				String svsAddressKey = iter.next();
				SVSAddress svsAddress;
				synchronized (getInstance()) {
					svsAddress = (SVSAddress) errorConnections.get(svsAddressKey);
				}
				try {
					// A test connection that opens successfully counts as repaired.
					SVSConnection svsConnection = newConnection(svsAddress);
					if (svsConnection != null && svsConnection.getConn() != null) {
						// Re-added at the end of the shared list, so it takes its turn in getC's
						// round robin again.
						// Removed from the map under the same lock as getC; the loop iterates over
						// a copy of the keys.
						synchronized (getInstance()) {
							PropertiesConfigForSVS.getAddressList().add(svsAddress);
							errorConnections.remove(svsAddressKey);	//从错误集合中移除
						}
						svsConnection.getConn().close();
						LoggerUtil.debuglog("Repairing connection success ! The address is "
										+ svsAddress.getIp());
						LoggerUtil.systemlog("Repairing connection success ! The address is "
										+ svsAddress.getIp());
					}else{
						LoggerUtil.debuglog("repair connection is null");
					}
					LoggerUtil.systemlog("The error connection number is == "
										+ errorConnections.size());
				} catch (Exception ex) {
					// A failed retry leaves the entry in the map for the next timer run.
					LoggerUtil
							.debuglog(
									"Exception in repairing the error connection !",
									ex);
					if (svsAddress != null) {
						LoggerUtil.debuglog("The error connection ip is "
								+ svsAddress.getIp());
					}
				}
			}

		} else {
			LoggerUtil.debuglog("The error connection is zero !");
			return;
		}
	}

	/**
	 * 
	 * function: 安全地关闭连接
	 *
	 * @param conn
	 */
	@Override
	public void freeConnection(SVSConnection svsConnection) {
		// A null connection is logged and ignored.
		if (svsConnection == null) {
			LoggerUtil.errorlog("error in closed connection! conn is null!");
			return;
		}
		Connection conn = svsConnection.getConn();
		try {
			// Short connections are never reused, so freeing one means closing its socket.
			conn.close(); // 关闭连接
		} catch (IOException ex) {
			LoggerUtil.errorlog("Exception in closed connection!", ex);
		}
	}

	@Override
	public boolean release() {
		// Always reports success, since nothing is held between requests.
		return true;

	}
}
