package com.garbenor.im.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.im.IMLoginInfo;
import com.garbenor.im.IMLoginInfoProvider;
import com.garbenor.im.IMSystem;
import com.garbenor.im.XMessage;
import com.garbenor.im.db.DBColumns;
import com.garbenor.im.db.IMDatabaseManager;
import com.garbenor.standin.FieldState;
import com.garbenor.standin.XmppStandIn;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** Chat over the XMPP stand-in: a message from a colleague is saved and reported; one sent reaches them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatMessagePluginTest {

	private XmppStandIn server;
	private ServiceController<IMSystem> imSystem;
	private XMPPConnection other;
	private IMLoginInfoProvider loginInfo;
	private final BlockingQueue<Event> received = new LinkedBlockingQueue<Event>();
	private final EventManager.OnEventListener listener = new EventManager.OnEventListener() {
		@Override
		public void onEventRunEnd(Event event) {
			received.add(event);
		}
	};

	@Before
	public void setUp() throws Exception {
		FieldState state = FieldState.seeded();
		state.users.get("101").imToken = "token-101";
		state.users.get("102").imToken = "token-102";
		server = new XmppStandIn(state, "im.example").start(0);
		final int port = server.getPort();
		Application app = RuntimeEnvironment.getApplication();
		new XApplication(app).init(app);
		loginInfo = new IMLoginInfoProvider() {
			@Override
			public IMLoginInfo createIMLoginInfo(String user, String pwd) {
				return new IMLoginInfo(user, pwd, "im.example", "127.0.0.1", port);
			}
		};
		XApplication.addManager(loginInfo);
		XApplication.addManager(ChatMessagePlugin.getInstance());
		IMDatabaseManager.getInstance();
		IMKernel.getInstance().initial(app);
		AndroidEventManager.getInstance().addEventListener(ChatMessagePlugin.EVENT_RECEIVE, listener);
	}

	@After
	public void tearDown() {
		AndroidEventManager.getInstance().removeEventListener(ChatMessagePlugin.EVENT_RECEIVE, listener);
		if (imSystem != null) {
			imSystem.destroy();
		}
		XApplication.removeManager(loginInfo);
		XApplication.removeManager(ChatMessagePlugin.getInstance());
		server.stop();
		if (other != null) {
			other.disconnect();
		}
	}

	private void idle(int rounds) throws InterruptedException {
		for (int i = 0; i < rounds; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	@Test
	public void chatMessagesGoBothWays() throws Exception {
		XMessage offline = new XMessage(XMessage.buildMessageId(), 1);
		offline.setContent("before login");
		IMKernel.login("101", "token-101");
		assertFalse(ChatMessagePlugin.send("102", false, offline));
		assertFalse(offline.isSendSuccess());

		Application app = RuntimeEnvironment.getApplication();
		imSystem = Robolectric.buildService(IMSystem.class, new Intent(app, IMSystem.class)).create().startCommand(0, 1);
		for (int i = 0; i < 100 && !ChatMessagePlugin.isConnected(); i++) {
			idle(1);
		}
		assertTrue(ChatMessagePlugin.isConnected());

		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", server.getPort(), "im.example");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setRosterLoadedAtLogin(false);
		other = new XMPPConnection(config);
		other.connect();
		other.login("102", "token-102", "android");
		PacketCollector collector = other.createPacketCollector(new MessageTypeFilter(Message.Type.chat));

		Message m = new Message("101@im.example", Message.Type.chat);
		m.setBody("hello from li");
		other.sendPacket(m);
		Event event = null;
		for (int i = 0; i < 60 && event == null; i++) {
			idle(1);
			event = received.poll(10, TimeUnit.MILLISECONDS);
		}
		assertNotNull(event);
		assertEquals("102", event.getParamAtIndex(0));
		XMessage in = event.findParam(XMessage.class);
		assertEquals("hello from li", in.getContent());
		assertFalse(in.isFromSelf());
		Cursor c = IMDatabaseManager.getInstance().getReadableDatabase()
				.query(DBColumns.MessageDB.formatTableName("102"), null, null, null, null, null, null);
		assertTrue(c.getCount() >= 2);
		c.close();

		XMessage out = new XMessage(XMessage.buildMessageId(), 1);
		out.setContent("hello from zhang");
		assertTrue(ChatMessagePlugin.send("102", false, out));
		Message got = (Message) collector.nextResult(5000);
		assertNotNull(got);
		assertEquals("hello from zhang", got.getBody());
	}
}
