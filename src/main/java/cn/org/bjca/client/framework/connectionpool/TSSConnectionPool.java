/*
 * Keeps one process-wide pool of connections to the configured server addresses, split across
 * three shared static Vectors: free, in use and failed. The private constructor runs once through
 * getInstance. It opens the first connections and then starts daemon timers that repair failed
 * entries, send a heartbeat and trim oversized lists. Callers take a connection with getC and must
 * hand it back through freeConnection or setErrorConnection, which move it between lists and wake
 * threads blocked in getC. release closes everything and drops the instance, so the next
 * getInstance builds a fresh pool.
 */
package cn.org.bjca.client.framework.connectionpool;

import bjca.org.util.LoggerUtil;

import cn.org.bjca.client.config.PropertiesConfigForSVS;
import cn.org.bjca.client.config.PropertiesConfigForTSS;
import cn.org.bjca.client.exceptions.ConnectException;
import cn.org.bjca.client.framework.SVSAddress;
import cn.org.bjca.client.framework.SVSConnection;
import cn.org.bjca.client.framework.connection.Connection;
import cn.org.bjca.client.security.DefaultSecurityEngineDeal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * 说明：连接池
 */
public class TSSConnectionPool implements ConnectionPool
{

	// 唯一实例
	private static volatile TSSConnectionPool poolInstance = null;

	// 连接集合
	// 可用连接
	private static Vector freeConnections = null;
	// 使用中连接
	private static Vector usedConnections = null;
	// 无效连接
	private static Vector errorConnections = null;

	// 地址集合
	private static ArrayList addressList = new ArrayList();

	// 最大连接数
	private static int maxConnNum = 20;
	// 最小连接数
	private static int minConnNum = 10;
	// 等待空闲连接超时
	private static int timeout = 1000;

	// 修复错误连接间隔
	private static long repairInterval = 5 * 60 * 1000;// 5分钟
	// 释放空闲连接间隔
	private static long checkFreeConnections = 12 * 60 * 60 * 1000;// 12小时
	// 定时器集合
	private static Vector timers = new Vector();

	/**
	 * Double-checked locking: the volatile field lets unsynchronized callers see a fully built
	 * pool, and the inner check stops two threads that both saw null from building two pools. The
	 * first caller pays for opening the initial connections.
	 */
	public static TSSConnectionPool getInstance()
	{
		if (null == poolInstance)
		{
			synchronized (TSSConnectionPool.class)
			{
				if (null == poolInstance)
				{
					poolInstance = new TSSConnectionPool();
				}
			}
		}
		return poolInstance;
	}

	/**
	 * 
	 * 说明：连接健康检查
	 */
	synchronized static void heatbeat()
	{
		// The heartbeat result is ignored; only a thrown exception matters, and it is logged,
		// never rethrown, so the timer thread keeps running.
		DefaultSecurityEngineDeal dsd = new DefaultSecurityEngineDeal("BJCADevice");
		try
		{
			dsd.getActiveThreadNum();
		}
		  catch (Exception e)
		{
			LoggerUtil.errorlog("heatbeat error !"+e);
		}
	}

	/**
	 * 
	 * 说明：释放空闲连接
	 */
	synchronized static private void checkFreeConnections()
	{
		// Removes from index 0, the oldest entries, until each list is no larger than the limit
		// read from PropertiesConfigForSVS.
		TSSConnectionPool pool = poolInstance;
		synchronized (pool != null ? (Object) pool : TSSConnectionPool.class)
		{
			while (freeConnections.size() > PropertiesConfigForSVS.getMaxConnNum())
			{
				SVSConnection sc = (SVSConnection) freeConnections.remove(0);
				try
				{
					sc.getConn().close();
				}
				catch (Exception e)
				{
					LoggerUtil.debuglog("Closed free connection error !", e);
				}
			}
		}
		while (errorConnections.size() > PropertiesConfigForSVS.getMaxConnNum())
		{
			errorConnections.remove(0);
		}
	}

	/**
	 * 
	 * 说明：定时器
	 */
	synchronized static void timeTask()
	{
		// 修复连接
		newTimer().schedule(new TimerTask()
		{
			// Daemon timers do not keep the JVM alive; delay 0 means the first repair runs at once
			// and then every repairInterval.
			@Override
			public void run()
			{
				repairConnection();
			}
		}, 0, repairInterval);

		// 健康检查心跳
		newTimer().schedule(new TimerTask()
		{
			// The heartbeat period comes from PropertiesConfigForSVS rather than from a field of
			// this class.
			@Override
			public void run()
			{
				heatbeat();
			}
		}, 0, PropertiesConfigForSVS.getHeatbeatTime());
		// 释放空闲连接
		newTimer().schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				checkFreeConnections();
			}
		}, 0, checkFreeConnections);
	}

	private static Timer newTimer()
	{
		Timer timer = new Timer(true);
		timers.add(timer);
		return timer;
	}

	/**
	 * 
	 * 说明：修复连接
	 */
	synchronized static void repairConnection()
	{
		// 错误连接条目数量
		int errorConnectionNum = errorConnections.size();
		// Makes a single pass over the failed list. Each entry's old connection is closed and a
		// new one is opened to the same address. On success the entry moves to the free list;
		// otherwise it stays for the next timer run.
		LoggerUtil.debuglog("The total number of wrong connection == " + errorConnectionNum);
		// 存在错误连接
		if (errorConnectionNum > 0)
		{
			// 成功修复条目
			int repair = 0;
			// 尝试所有错误连接
			for (int i = 0; i < errorConnectionNum; i++)
			{
				LoggerUtil.debuglog("remove flag == " + repair);
				LoggerUtil.debuglog("rest error connection number == " + errorConnections.size());
				LoggerUtil.debuglog("The wrong connection pool size == " + errorConnections.size());
				// 获得错误连接所在位置
				int num = i - repair;
				// Every removal shifts later entries left, so the index is corrected by the repair
				// count: with [A,B,C], repairing A at i=0 sets repair=1, and i=1 then reads index
				// 0, which is B.
				LoggerUtil.debuglog("Get the wrong connection == " + num);
				LoggerUtil.debuglog("The free connection pool size == " + freeConnections.size());
				SVSConnection sc = (SVSConnection) errorConnections.get(num);
				// 消除错误连接
				try
				{
					// Any failure here, including a missing connection object, is only logged, so
					// the reconnect below is still tried.
					sc.getConn().close();
				}
				catch (Exception e)
				{
					LoggerUtil.debuglog("Closed error connection error !", e);
				}
				// 尝试建立连接
				try
				{
					// newConnection throws ConnectException when the server cannot be reached; the
					// catch below leaves the entry in place.
					SVSConnection newConn = newConnection(sc.getSvsAddress());
					// 连接恢复完成
					if (newConn.getConn() != null)
					{
						// 移除错误连接，修改标记
						errorConnections.remove(num);
						repair++;
						// 恢复连接添加空闲连接
						TSSConnectionPool pool = poolInstance;
						if (pool != null)
						{
							synchronized (pool)
							{
								freeConnections.add(newConn);
								pool.notifyAll();
							}
						}
						else
						{
							freeConnections.add(newConn);
						}
						LoggerUtil.debuglog("Repairing connection success ! The address is " + sc.getSvsAddress().getIp());
						LoggerUtil.systemlog("Repairing connection success ! The address is " + sc.getSvsAddress().getIp());
					}
					LoggerUtil.systemlog("The free connection number is == " + freeConnections.size());
					LoggerUtil.systemlog("The error connection number is == " + errorConnections.size());
					LoggerUtil.systemlog("The usedConnNum connection number is == " + usedConnections.size());
				}
				catch (Exception e)
				{
					// 连接恢复失败
					LoggerUtil.debuglog("Exception in repairing the error connection !", e);
					LoggerUtil.debuglog("The error connection ip is " + sc.getSvsAddress().getIp());
				}
			}
		}
		else
		{
			LoggerUtil.debuglog("The error connection is zero !");
		}
	}

	private TSSConnectionPool()
	{
		// Settings come from PropertiesConfigForTSS and replace the field defaults.
		addressList = PropertiesConfigForTSS.getAddressList();
		maxConnNum = PropertiesConfigForTSS.getMaxConnNum();
		minConnNum = PropertiesConfigForTSS.getMinConnNum();
		timeout = PropertiesConfigForTSS.getTimeout();
		// 空闲连接
		freeConnections = new Vector();
		usedConnections = new Vector();
		errorConnections = new Vector();
		// 获得初始化条数
		int initNum = minConnNum;
		// initNum is the smallest of min, max and 500: min 10, max 20 opens 10; min 30, max 20
		// opens 20.
		if (initNum > maxConnNum)
		{
			initNum = maxConnNum;
		}
		if (initNum > 500)
		{
			initNum = 500;
		}

		for (int i = 0; i < initNum; i++)
		{
			int size = addressList.size();
			SVSConnection sc = null;
			try
			{
				// i % size spreads connections round-robin: with 3 addresses and 10 connections
				// the indexes run 0,1,2,0,1,2,0,1,2,0.
				sc = newConnection((SVSAddress) addressList.get(i % size));
				if (sc.getConn() == null)
				{
					errorConnections.add(sc);
				}
				else
				{
					freeConnections.add(sc);
				}
				LoggerUtil.systemlog("The free connection number is == " + freeConnections.size());
				LoggerUtil.systemlog("The error connection number is == " + errorConnections.size());
				LoggerUtil.systemlog("The usedConnNum connection number is == " + usedConnections.size());
			}
			catch (Exception e)
			{
				// 保留地址，以便定时修复
				if (sc == null && size > 0)
				{
					// A placeholder holding only the address is enough for repairConnection, which
					// reconnects from getSvsAddress.
					sc = new SVSConnection();
					sc.setSvsAddress((SVSAddress) addressList.get(i % size));
				}
				errorConnections.add(sc);
				LoggerUtil.debuglog("Create connection error ,when initialization connection pool! ", e);
				LoggerUtil.errorlog("Create connection error ,when initialization connection pool! ", e);
			}
		}
		// Timers start only after the initial fill, so the first repair run already sees every
		// startup failure.
		timeTask();
	}

	/**
	 * 
	 * 说明：分发连接
	 * 
	 * @return
	 * @throws ConnectException
	 */
	public synchronized SVSConnection getC() throws ConnectException
	{
		// Prefers a free connection, then waits when the in-use count has reached maxConnNum, and
		// otherwise opens a new one. maxConnNum 0 means no limit. Returns null on timeout or when
		// the failed list is full.
		long startTime = new Date().getTime();
		SVSConnection sc = null;
		// 存在空闲连接
		if (freeConnections.size() > 0)
		{
			// Hands out the oldest free connection and records it as used, so it always sits in
			// exactly one list.
			sc = (SVSConnection) freeConnections.firstElement();
			usedConnections.add(sc);
			freeConnections.remove(sc);
			LoggerUtil.debuglog("The free connection number is == " + freeConnections.size());
			LoggerUtil.debuglog("The error connection number is == " + errorConnections.size());
			LoggerUtil.debuglog("The usedConnNum connection number is == " + usedConnections.size());
		}
		// 存在最大连接数限制，且已有连接数达到最大
		else if (maxConnNum != 0 && usedConnections.size() >= maxConnNum)
		{
			// 错误连接达到最大数不新建连接
			if (errorConnections.size() >= maxConnNum)
			{
				// Callers must handle null here; no exception is thrown.
				return null;
			}
			try
			{
				// 为0无期限等待
				if (timeout == 0)
				{
					// wait releases the pool monitor until freeConnection or setErrorConnection
					// calls notifyAll, or until the timeout passes.
					wait();
				}
				else
				{
					wait(timeout);
				}
			}
			catch (InterruptedException e)
			{
				LoggerUtil.debuglog("Connection pool InterruptedException!", e);
				LoggerUtil.errorlog("Connection pool InterruptedException!", e);
				Thread.currentThread().interrupt();
				return null;
			}
			long endTime = new Date().getTime();
			// With timeout 1000, a wake after 1200 ms returns null, while a wake after 300 ms
			// retries.
			if (timeout != 0 && (endTime - startTime) > timeout)
			{
				return null;
			}
			else
			{
				// The retry re-enters the same monitor, which Java allows, and runs the full
				// selection again.
				sc = getC(); /* Try again */
			}
		}
		// 未达到最大连接数新建连接
		else
		{
			// Rotates the address list so creations alternate between servers: [A,B,C] uses A and
			// becomes [B,C,A].
			SVSAddress sa = (SVSAddress) addressList.get(0);
			addressList.remove(0);
			addressList.add(sa);
			// If this throws, nothing is added to the used list and the exception reaches the
			// caller.
			sc = newConnection(sa);
			usedConnections.add(sc);
			LoggerUtil.systemlog("The free connection number is == " + freeConnections.size());
			LoggerUtil.systemlog("The error connection number is == " + errorConnections.size());
			LoggerUtil.systemlog("The usedConnNum connection number is == " + usedConnections.size());
		}
		return sc;
	}

	/**
	 * 
	 * 说明：创建新连接
	 * 
	 * @param sa
	 * @return
	 * @throws ConnectException
	 */
	private static SVSConnection newConnection(SVSAddress sa) throws ConnectException
	{
		// Any failure while connecting becomes a ConnectException, so a returned SVSConnection
		// always holds the Connection that was built.
		SVSConnection sc = new SVSConnection();
		sc.setSvsAddress(sa);
		Connection conn = null;
		try
		{
			conn = new Connection(sa.getIp(), sa.getPort());
		}
		catch (Exception e)
		{
			LoggerUtil.errorlog(sa.getIp() + " connection error !", e);
			LoggerUtil.debuglog(sa.getIp() + " connection error !", e);
			throw new ConnectException("Connect server error !");
		}
		LoggerUtil.debuglog("Create new connection result == " + conn);
		LoggerUtil.systemlog("-------------------------------------------------------");
		LoggerUtil.systemlog("Create new connection success ! The address is " + sa.getIp() + ":" + sa.getPort());
		sc.setConn(conn);
		return sc;
	}

	/**
	 * 
	 * 说明：设置释放空闲连接
	 * 
	 * @param sc
	 */
	public synchronized void freeConnection(SVSConnection sc)
	{
		// 释放空闲，添加到空闲连接池
		freeConnections.addElement(sc);
		// 从使用中连接池移除
		usedConnections.remove(sc);
		// Wakes every thread waiting in getC so each can recheck the free list.
		notifyAll();
	}

	/**
	 * 
	 * 说明：设置无效连接
	 * 
	 * @param sc
	 */
	public synchronized void setErrorConnection(SVSConnection sc)
	{
		// 将错误连接添加入错误连接池
		errorConnections.add(sc);
		// 从使用中连接池移除
		usedConnections.remove(sc);
		// Waiters are woken here as well, because the in-use count dropped and a new connection
		// may now be opened.
		notifyAll();
	}

	/**
	 * 
	 * 说明：关闭所有连接
	 * 
	 * @return
	 */
	public boolean release()
	{
		// 空闲连接尝试关闭并在池中移除
		Enumeration allConnections = freeConnections.elements();
		// Entries without a Connection are skipped, and an IOException on one entry is logged
		// without stopping the rest.
		while (allConnections.hasMoreElements())
		{
			SVSConnection sc = (SVSConnection) allConnections.nextElement();
			try
			{
				Connection connection = sc.getConn();
				if (connection != null)
				{
					connection.close();
				}
			}
			catch (IOException e)
			{
				LoggerUtil.errorlog("Exception in closed connection!", e);
				LoggerUtil.debuglog("Exception in closed connection!", e);
			}
		}
		freeConnections.removeAllElements();
		// 错误连接尝试关闭并在池中移除
		Enumeration errorConnections1 = errorConnections.elements();
		while (errorConnections1.hasMoreElements())
		{
			SVSConnection sc = (SVSConnection) errorConnections1.nextElement();
			try
			{
				Connection connection = sc.getConn();
				if (connection != null)
				{
					connection.close();
				}
			}
			catch (IOException e)
			{
				LoggerUtil.errorlog("Exception in closed connection!", e);
				LoggerUtil.debuglog("Exception in closed connection!", e);
			}
		}
		errorConnections.removeAllElements();
		// 使用中连接尝试关闭并在池中移除
		Enumeration usedConnections1 = usedConnections.elements();
		while (usedConnections1.hasMoreElements())
		{
			SVSConnection sc = (SVSConnection) usedConnections1.nextElement();
			try
			{
				Connection connection = sc.getConn();
				if (connection != null)
				{
					connection.close();
				}
			}
			catch (IOException e)
			{
				LoggerUtil.errorlog("Exception in closed connection!", e);
				LoggerUtil.debuglog("Exception in closed connection!", e);
			}
		}
		usedConnections.removeAllElements();
		Enumeration allTimers = timers.elements();
		while (allTimers.hasMoreElements())
		{
			((Timer) allTimers.nextElement()).cancel();
		}
		timers.removeAllElements();
		// Clearing the instance makes the next getInstance run the constructor again, which
		// replaces all three Vectors.
		poolInstance = null;
		return true;
	}

	/**
	 * 
	 * 说明：获得当前空闲连接数量
	 * 
	 * @return
	 */
	public static int getFreeConnectionsNum()
	{
		return freeConnections.size();
	}

	/**
	 * 
	 * 说明：获得当前已错误的连接数量
	 * 
	 * @return
	 */
	public static int getErrorConnectionsNum()
	{
		return errorConnections.size();
	}

	/**
	 * 获得错误的连接
	 * 
	 * @return 错误连接
	 */
	public static Vector getErrorConnections()
	{
		// Returns the live shared Vector, so changes made by the caller affect the pool directly.
		return errorConnections;
	}

	/**
	 * 设置错误的连接
	 * 
	 * @param ec
	 *            错误连接
	 */
	public static void setErrorConnections(Vector ec)
	{
		// Replaces the list that getC and the repair timer read from.
		TSSConnectionPool.errorConnections = ec;
	}

	public static void main(String[] args)
	{
	}

}
