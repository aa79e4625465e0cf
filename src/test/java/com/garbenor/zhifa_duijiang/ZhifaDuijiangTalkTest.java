package com.garbenor.zhifa_duijiang;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.garbenor.duijiang.service.LiveService;
import com.garbenor.standin.FieldServers;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A company that bought the intercom (module "1"): the group's room is entered and a talk reaches another member. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZhifaDuijiangTalkTest {

	private FieldServers servers;
	private XMPPConnection member;

	@Before
	public void setUp() throws Exception {
		servers = ZhifaDuijiangPttTest.startWithIntercom();
	}

	@After
	public void tearDown() {
		// the server goes first: Smack 3's disconnect waits for its reader, which the closed stream releases
		servers.stop();
		if (member != null) {
			member.disconnect();
		}
	}

	@Test
	public void speakAndStopReachAnotherMemberInTheRoom() throws Exception {
		// another member of the group, in the group's room with a plain XMPP client
		servers.state.users.get("102").imToken = "member-token";
		ConnectionConfiguration cfg = new ConnectionConfiguration("127.0.0.1", servers.xmpp.getPort(),
				FieldServers.DOMAIN);
		cfg.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		member = new XMPPConnection(cfg);
		member.connect();
		member.login("102", "member-token", "test");
		String room = servers.state.groups.keySet().iterator().next() + "@" + servers.xmpp.getConferenceDomain();
		MultiUserChat muc = new MultiUserChat(member, room);
		muc.join("102");

		Intent live = ZhifaDuijiangPttTest.openAndLogin("zhang");
		final LiveService service = ZhifaDuijiangPttTest.bindService(live);
		Robolectric.buildActivity(ZhifaDuijiangActivity.class, live).setup();
		ZhifaDuijiangPttTest.startIMSystem();
		assertTrue(ZhifaDuijiangPttTest.waitFor(() -> service.isInRoom()));

		service.ViewDragOpenHandle();
		assertTrue(receives(muc, "2060"));
		service.ViewDragCloseHandle(null);
		assertTrue(receives(muc, "2061"));
	}

	/** Whether the member's next room messages carry the given talk code. */
	private static boolean receives(MultiUserChat muc, String code) throws Exception {
		for (int i = 0; i < 20; ++i) {
			Message m = muc.pollMessage();
			if (m == null) {
				ZhifaDuijiangPttTest.waitFor(() -> false);
				continue;
			}
			if (m.toXML().contains(code)) {
				return true;
			}
		}
		return false;
	}
}
