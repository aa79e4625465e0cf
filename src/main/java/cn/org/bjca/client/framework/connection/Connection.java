/*
 * Opens a TCP socket to the given host and port as soon as it is constructed, then hands out its
 * streams. Callers write requests to the output stream, read replies through a DefaultInputStream
 * wrapper, and finally call close.
 */
package cn.org.bjca.client.framework.connection;

import cn.org.bjca.client.config.PropertiesConfigForSVS;
import cn.org.bjca.client.framework.io.DefaultInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * 
 * Function: 自定义连接
 *
 * @ClassName: Connection
 */
public class Connection
{
	private Socket socket = null;
	private InputStream inputStream = null;
	private OutputStream outputStream = null;

	public Connection(String ip, int port) throws UnknownHostException,
			IOException {

		socket = new Socket();
		// 连接服务器
		InetSocketAddress socketAddres = new InetSocketAddress(ip, port);

		// The same configured value, in milliseconds, bounds the connect wait and, through
		// setSoTimeout, each blocking read.
		int timeOut = PropertiesConfigForSVS.getConnectionTimeout();

		socket.connect(socketAddres, timeOut);
		socket.setSoTimeout(timeOut);

		inputStream = socket.getInputStream();
		outputStream = socket.getOutputStream();
	}

	public DefaultInputStream getInputStream() throws IOException {
		// Each call wraps the same underlying socket stream in a new DefaultInputStream.
		return new DefaultInputStream(inputStream);
	}

	public OutputStream getOutputStream() throws IOException {
		return outputStream;
	}

	public void close() throws IOException {
		// Closes both streams before the socket itself.
		inputStream.close();
		outputStream.close();
		socket.close();
	}
	
	public Socket getSocket() {
		return socket;
	}

}
