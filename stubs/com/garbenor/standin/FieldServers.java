/*
 * Starts the field-work stand-in servers (company HTTP API and XMPP) on this machine, sharing
 * one FieldState. main() is the README start; tests call start(0, 0) for free ports.
 * Settings: -Dgarbenor.http.port (default 18080), -Dgarbenor.xmpp.port (default 15222),
 * -Dgarbenor.rtspapi.ports (default "10008,88": the streaming server's API ports).
 */
package com.garbenor.standin;

import java.io.IOException;

public class FieldServers {

	public static final String DOMAIN = "im.example";

	public final FieldState state;
	public final FieldHttpServer http;
	public final XmppStandIn xmpp;

	private FieldServers(FieldState state, FieldHttpServer http, XmppStandIn xmpp) {
		this.state = state;
		this.http = http;
		this.xmpp = xmpp;
	}

	/** Port 0 picks a free port. */
	public static FieldServers start(int httpPort, int xmppPort) throws IOException {
		return start(FieldState.seeded(), httpPort, xmppPort);
	}

	public static FieldServers start(FieldState state, int httpPort, int xmppPort) throws IOException {
		XmppStandIn xmpp = new XmppStandIn(state, DOMAIN).start(xmppPort);
		FieldHttpServer http = new FieldHttpServer(state);
		http.setXmppPort(xmpp.getPort());
		http.start(httpPort);
		return new FieldServers(state, http, xmpp);
	}

	public void stop() {
		http.stop();
		xmpp.stop();
	}

	public static void main(String[] args) throws Exception {
		FieldServers s = start(Integer.getInteger("garbenor.http.port", 18080),
				Integer.getInteger("garbenor.xmpp.port", 15222));
		System.out.println("field-work HTTP API: " + s.http.baseUrl() + "  (server lookup: "
				+ s.http.baseUrl() + "/special/getapi, company \"demo\")");
		System.out.println("field-work XMPP: 127.0.0.1:" + s.xmpp.getPort() + " domain " + DOMAIN
				+ ", rooms conference." + DOMAIN);
		for (String p : System.getProperty("garbenor.rtspapi.ports", "10008,88").split(",")) {
			try {
				s.http.listenAlso(Integer.parseInt(p.trim()));
				System.out.println("streaming-server API (session lists): http://127.0.0.1:" + p.trim());
			} catch (IOException e) {
				System.out.println("streaming-server API port " + p.trim() + " not available: " + e.getMessage());
			}
		}
		System.out.println("accounts: zhang (leader), li, wang; password 123456");
		Thread.currentThread().join();
	}
}
