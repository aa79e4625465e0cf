package com.garbenor.zhifa_duijiang;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.garbenor.im.IMSystem;
import com.garbenor.standin.FieldServers;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The same account signs in on another device: the user is told and the talk session ends. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZhifaDuijiangConflictTest {

	private FieldServers servers;
	private XMPPConnection other;

	@Before
	public void setUp() throws Exception {
		servers = ZhifaDuijiangPttTest.start();
	}

	@After
	public void tearDown() {
		// the server goes first: Smack 3's disconnect waits for its reader, which the closed stream releases
		servers.stop();
		if (other != null) {
			other.disconnect();
		}
	}

	@Test
	public void secondSignInElsewhereIsToldToTheUser() throws Exception {
		Intent live = ZhifaDuijiangPttTest.openAndLogin("zhang");
		ZhifaDuijiangPttTest.bindService(live);
		Robolectric.buildActivity(ZhifaDuijiangActivity.class, live).setup();
		ZhifaDuijiangPttTest.startIMSystem();
		assertTrue(ZhifaDuijiangPttTest.waitFor(() -> servers.state.online.contains("101")));
		ConnectionConfiguration cfg = new ConnectionConfiguration("127.0.0.1", servers.xmpp.getPort(),
				FieldServers.DOMAIN);
		cfg.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		other = new XMPPConnection(cfg);
		other.connect();
		other.login("101", servers.state.imTokenOf("101"), IMSystem.RESOURCE);
		assertTrue(ZhifaDuijiangPttTest.waitFor(() -> "对讲登录冲突".equals(ShadowToast.getTextOfLatestToast())));
	}
}
