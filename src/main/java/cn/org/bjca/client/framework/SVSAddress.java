/*
 * The IP address and port of one configured server (SVS or TSS).
 */
package cn.org.bjca.client.framework;

public class SVSAddress {

	private String ip;

	private int port;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
