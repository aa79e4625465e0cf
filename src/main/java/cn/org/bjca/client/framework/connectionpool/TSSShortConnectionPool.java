/*
 * Opens a fresh connection for every request instead of reusing one. getC picks the next address
 * in round-robin order and makes up to three attempts; freeConnection and setErrorConnection just
 * close the connection afterwards. An address that keeps failing moves into a shared map keyed by
 * IP and port and leaves the address list. A daemon timer started by the constructor retries those
 * addresses every minute and puts reachable ones back. release has nothing to close, since no
 * connection is kept.
 */
package cn.org.bjca.client.framework.connectionpool;

import bjca.org.util.LoggerUtil;

import cn.org.bjca.client.config.PropertiesConfigForSVS;
import cn.org.bjca.client.config.PropertiesConfigForTSS;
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
 * 说明：长连接之短连接方式
 */
public class TSSShortConnectionPool implements ConnectionPool
{

	// 唯一实例
	private static volatile TSSShortConnectionPool poolInstance = null;

	// 连接超时
	private static int timeout = 30000;

	// 修复错误连接间隔
	private static long repairInterval = 1 * 60 * 1000;// 1分钟

	// 负载均衡标志 只记录起始访问位置
	private static int balanceFlag = 0;
	
	/**
	 * Keyed by IP and port, so each failed address keeps its own entry in the map.
	 */
	private static HashMap errorConnections = new HashMap();

	/**
	 * Same double-checked locking as the long pool; the banner lines are printed only when the
	 * instance is first created.
	 */
	public static TSSShortConnectionPool getInstance()
	{
		if (null == poolInstance)
		{
			synchronized (TSSShortConnectionPool.class)
			{
				if (null == poolInstance)
				{
					System.out.println("========================================");
					LoggerUtil.systemlog("========================================");
					LoggerUtil.systemlog("Start use short connection !");
					LoggerUtil.systemlog("========================================");
					poolInstance = new TSSShortConnectionPool();
				}
			}
		}
		return poolInstance;
	}

	private TSSShortConnectionPool()
	{
		// This timeout becomes the socket read timeout of every connection made afterwards.
		timeout = PropertiesConfigForTSS.getTimeout();
		autoRepairConnection();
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
		// The list can shrink when addresses are removed, so an out-of-range balanceFlag starts
		// over: with 3 addresses and balanceFlag 3, index 0 is used and balanceFlag becomes 1.
		if (PropertiesConfigForTSS.getAddressList().size() <= balanceFlag)
		{
			balanceFlag = 0;
		}
		ArrayList alist = PropertiesConfigForTSS.getAddressList();
		SVSAddress sa = (SVSAddress) alist.get(balanceFlag);
		balanceFlag++;
		int n = 0;
		SVSConnection sc = null;
		boolean getConnSuccess = false;
		// Up to three attempts on the same address; a null address ends the loop at once, because
		// newConnection returns null without throwing.
		while (!getConnSuccess && n < 3)
		{
			n++;
			try
			{
				sc = newConnection(sa);
				getConnSuccess = true;
			}
			catch (ConnectException e)
			{
				LoggerUtil.errorlog(sa.getIp() + " connection error ! create new connection exceptions !", e);
				getConnSuccess = false;
			}
		}
		// Once three attempts have failed, the address is set aside for the repair timer, but
		// only when more than one address is configured, so a single address is never removed.
		if (!getConnSuccess && n >= 3 && alist != null && alist.size() > 1)
		{
			setErrorConnection(sa);
		}
		// Covers both three failed attempts and a null address; the caller always gets an
		// exception, never null.
		if (sc == null)
		{
			throw new ConnectException();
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
		SVSConnection sc = new SVSConnection();
		sc.setSvsAddress(sa);
		Connection conn = null;
		if (sa == null)
		{
			LoggerUtil.debuglog("newConnection svsAddress is null");
			return null;
		}
		try
		{
			conn = new Connection(sa.getIp(), sa.getPort());
			// Reads block at most timeout ms, and linger 1 makes close wait up to one second for
			// unsent data.
			conn.getSocket().setSoTimeout(timeout);
			conn.getSocket().setSoLinger(true, 1);
		}
		catch (Exception e)
		{
			LoggerUtil.errorlog(sa.getIp() + " connection error !", e);
			throw new ConnectException("Connect server " + sa.getIp() + ":" + sa.getPort() + " error !", e);
		}
		sc.setConn(conn);
		return sc;
	}

	public void setErrorConnection(SVSAddress sa)
	{
		// Records the address for repair and takes it out of the TSS address list.
		synchronized (errorConnections)
		{
			errorConnections.put(sa.getIp() + ":" + sa.getPort(), sa);
			PropertiesConfigForTSS.getAddressList().remove(sa);
		}

	}

	/**
	 * 
	 * 说明：设置无效连接
	 * 
	 * @param sc
	 */
	public void setErrorConnection(SVSConnection sc)
	{
		if (sc == null)
		{
			LoggerUtil.errorlog("error in closed connection! conn is null!");
			return;
		}
		Connection conn = sc.getConn();
		try
		{
			// Short connections are never reused, so a failed one is simply closed, the same as in
			// freeConnection.
			conn.close();
		}
		catch (IOException e)
		{
			LoggerUtil.errorlog("Exception in closed connection!", e);
		}
	}

	/**
	 * 
	 * 说明：释放单条
	 * 
	 * @param sc
	 */
	public void freeConnection(SVSConnection sc)
	{
		if (sc == null)
		{
			LoggerUtil.errorlog("error in closed connection! conn is null!");
			return;
		}
		Connection conn = sc.getConn();
		try
		{
			conn.close();
		}
		catch (IOException e)
		{
			LoggerUtil.errorlog("Exception in closed connection!", e);
		}
	}

	/**
	 * 
	 * 说明：重新连接 用于修复上下文
	 * 
	 */
	synchronized static void autoRepairConnection()
	{
		// 定时器
		// 修复连接
		new Timer(true).schedule(new TimerTask()
		{
			// A daemon timer runs repair at once and then every repairInterval.
			@Override
			public void run()
			{
				repairConnection();
			}
		}, 0, repairInterval);

	}

	/**
	 * 
	 * 说明：修复连接
	 */
	static void repairConnection()
	{
		// 错误连接条目数量
		int errorConnectionNum = errorConnections.size();
		LoggerUtil.debuglog("The total number of wrong connection == " + errorConnectionNum);
		// 存在错误连接
		if (errorConnectionNum > 0)
		{
			// Iterates a copy of the keys taken under the map lock, so entries can be dropped
			// during the loop without a ConcurrentModificationException.
			Iterator iter;
			synchronized (errorConnections)
			{
				iter = new ArrayList(errorConnections.keySet()).iterator();
			}
			// 尝试所有错误连接
			while (iter.hasNext())
			{
				LoggerUtil.debuglog("rest error connection number == " + errorConnections.size());
				LoggerUtil.debuglog("The wrong connection pool size == " + errorConnections.size());
				// 取出错误地址
				String ip = (String)iter.next();
				SVSAddress value;
				synchronized (errorConnections)
				{
					value = (SVSAddress) errorConnections.get(ip);
				}
				// 尝试建立连接
				try
				{
					SVSConnection sc = newConnection(value);
					// 连接恢复完成
					if (sc != null && sc.getConn() != null)
					{
						// 恢复的地址重新加入地址列表
						PropertiesConfigForTSS.getAddressList().add(value);
						// The address was added back to the TSS list just above, so removing it
						// from the map here ends its repair.
						synchronized (errorConnections)
						{
							errorConnections.remove(ip);
						}
						LoggerUtil.debuglog("Repairing connection success ! The address is " + value.getIp());
						LoggerUtil.systemlog("Repairing connection success ! The address is " + value.getIp());
						sc.getConn().close();
					}
					else
					{
						LoggerUtil.debuglog("repair connection is null");
					}
					LoggerUtil.systemlog("The error connection number is == " + errorConnections.size());
				}
				catch (Exception e)
				{
					// 连接恢复失败
					LoggerUtil.debuglog("Exception in repairing the error connection !", e);
					if (value != null) LoggerUtil.debuglog("The error connection ip is " + value.getIp());
				}
			}
		}
		else
		{
			LoggerUtil.debuglog("The error connection is zero !");
		}
	}
	
	/**
	 * 
	 * 说明：关闭所有连接
	 * 
	 * @return
	 */
	public boolean release()
	{
		// Nothing is pooled, so there is nothing to close.
		return true;
	}
}
