/*
 * Pairs an open Connection with the SVSAddress it was opened to, so pool code can close the socket
 * or take that address out of rotation.
 */
package cn.org.bjca.client.framework;

import cn.org.bjca.client.framework.connection.Connection;

/**
 * 
 * Function: 数字证书认证服务系统连接相关信息
 *
 * @ClassName: SVSConnection
 */
public class SVSConnection {

	private Connection conn; // 连接的对象
	private SVSAddress svsAddress; // 对应该连接的IP地址信息的对象

	public Connection getConn() {
		return conn;
	}

	public void setConn(Connection conn) {
		this.conn = conn;
	}

	public SVSAddress getSvsAddress() {
		return svsAddress;
	}

	public void setSvsAddress(SVSAddress svsAddress) {
		this.svsAddress = svsAddress;
	}
}
