package cn.org.bjca.client.framework.connectionpool;

import cn.org.bjca.client.exceptions.ConnectException;
import cn.org.bjca.client.framework.SVSConnection;

/**
 * 
 * Function: 连接池操作接口
 *
 * @ClassName: ConnectionPool
 */
public interface ConnectionPool {

	/**
	 * 从连接池中获取一个连接
	 * @return
	 * @throws ConnectException
	 */
	public SVSConnection getC() throws ConnectException;

	/**
	 * 释放一个连接
	 * @param conn 
	 */
	public void freeConnection(SVSConnection conn);

	/**
	 * 处理出错的连接
	 * @param conn
	 */
	public void setErrorConnection(SVSConnection conn);

	/**
	 * 释放连接池
	 * @return
	 */
	public boolean release();

}
