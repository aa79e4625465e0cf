package com.garbenor.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.xmlpull.v1.XmlPullParser;

/** The stand-in against the Smack 3.2.1 client the PTT code uses. */
public class XmppStandInTest {

	private FieldServers servers;

	@Before
	public void setUp() throws Exception {
		servers = FieldServers.start(0, 0);
		for (String uid : new String[] { "102", "103" }) {
			servers.state.users.get(uid).imToken = "tok" + uid;
		}
	}

	private final java.util.List<Connection> connections = new java.util.ArrayList<>();

	@After
	public void tearDown() {
		// the server goes first: Smack 3's disconnect waits for its reader, which the closed stream releases
		servers.stop();
		for (Connection c : connections) {
			c.disconnect();
		}
	}

	private Connection connect(String uid, String password) throws XMPPException {
		ConnectionConfiguration cc = new ConnectionConfiguration("127.0.0.1", servers.xmpp.getPort(), FieldServers.DOMAIN);
		cc.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		cc.setReconnectionAllowed(false);
		XMPPConnection c = new XMPPConnection(cc);
		c.connect();
		try {
			c.login(uid, password, "ptt");
		} catch (XMPPException e) {
			c.disconnect();
			throw e;
		}
		connections.add(c);
		return c;
	}

	@Test
	public void loginNeedsTheIssuedTokenAndMessagesAreDelivered() throws Exception {
		try {
			connect("102", "not-the-token");
			fail("wrong token accepted");
		} catch (XMPPException expected) {
		}
		Connection li = connect("102", "tok102");
		Connection wang = connect("103", "tok103");
		PacketCollector inbox = wang.createPacketCollector(new PacketTypeFilter(Message.class));
		Message m = new Message("103@" + FieldServers.DOMAIN, Message.Type.chat);
		m.setBody("on my way");
		li.sendPacket(m);
		Message got = (Message) inbox.nextResult(5000);
		assertNotNull(got);
		assertEquals("on my way", got.getBody());
		assertEquals("102@" + FieldServers.DOMAIN + "/ptt", got.getFrom());
	}

	@Test
	public void locationDataBecomesTrackPoint() throws Exception {
		Connection li = connect("102", "tok102");
		Message m = new Message("data." + FieldServers.DOMAIN, Message.Type.normal);
		m.addExtension(new PacketExtension() {
			public String getElementName() { return "x"; }
			public String getNamespace() { return "xb:rtc:data"; }
			public String toXML() {
				return "<x xmlns=\"xb:rtc:data\">{\"type\":\"location\",\"comid\":\"1\",\"uid\":\"102\","
						+ "\"lat\":\"30.5\",\"lng\":\"104.1\",\"time\":\"1700000000\",\"acc\":\"8.0\"}</x>";
			}
		});
		li.sendPacket(m);
		for (int i = 0; i < 50 && servers.state.users.get("102").locTime == 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(30.5, servers.state.users.get("102").lat, 1e-9);
		assertEquals(1, servers.state.tracks.size());
	}

	@Test
	public void roomRelaysSignallingAndCountsOccupants() throws Exception {
		Connection li = connect("102", "tok102");
		Connection wang = connect("103", "tok103");
		ProviderManager.getInstance().addExtensionProvider("num", "xb:rtc:room#num", new PacketExtensionProvider() {
			public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
				final String n = parser.nextText();
				return new PacketExtension() {
					public String getElementName() { return "num"; }
					public String getNamespace() { return "xb:rtc:room#num"; }
					public String toXML() { return n; }
				};
			}
		});
		String room = "1001@conference." + FieldServers.DOMAIN;
		new MultiUserChat(li, room).join("102");
		MultiUserChat wangRoom = new MultiUserChat(wang, room);
		PacketCollector presences = li.createPacketCollector(new PacketTypeFilter(org.jivesoftware.smack.packet.Presence.class));
		wangRoom.join("103");
		Packet p = presences.nextResult(5000);
		assertNotNull(p);
		PacketExtension num = p.getExtension("num", "xb:rtc:room#num");
		assertNotNull(num);
		assertEquals("2", num.toXML());

		PacketCollector inbox = wang.createPacketCollector(new PacketTypeFilter(Message.class));
		Message m = new Message(room, Message.Type.groupchat);
		m.setBody("2060");
		m.addExtension(new PacketExtension() {
			public String getElementName() { return "x"; }
			public String getNamespace() { return "xb:rtc:command"; }
			public String toXML() { return "<x xmlns=\"xb:rtc:command\">speak</x>"; }
		});
		li.sendPacket(m);
		Message got = (Message) inbox.nextResult(5000);
		assertNotNull(got);
		assertEquals(room + "/102", got.getFrom());
		assertNotNull(got.getExtension("x", "xb:rtc:command"));
	}
}
