package cn.org.bjca.client.security;

import cn.org.bjca.standin.svs.StandInServer;

import java.io.File;

/** Starts the stand-in SVS/TSS server once per JVM on a free loopback port and points the client at it. */
final class StandInFixture {

	private static StandInServer server;

	private StandInFixture() {
	}

	static synchronized StandInServer start() throws Exception {
		if (server == null) {
			server = new StandInServer(0).start();
			File profile = new File(System.getProperty("java.io.tmpdir"), "bjca-test-profile");
			profile.mkdirs();
			SecurityEngineDeal.setProfilePath(profile.getAbsolutePath());
			SecurityEngineDeal.setProperties(StandInServer.clientProperties(server.getPort()));
		}
		return server;
	}
}
