package com.garbenor.waiqing.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.garbenor.core.R;
import com.garbenor.im.IMSystem;
import com.garbenor.im.extention.roster.RosterServicePlugin;
import com.garbenor.im.recentchat.RecentChatActivity;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.ChatMessagePlugin;
import com.garbenor.standin.FieldServers;
import com.garbenor.standin.FieldState;
import com.garbenor.waiqing.FieldStaffLogin;
import com.garbenor.waiqing.activity.main.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Colleagues whose cards nobody has opened write first: Zhao Lei, who shares no group (known by his
 * card), in a chat, and Zhou Bo, on the roster, in a group. Zhao's row and the chat opened from it,
 * and Zhou's group message, are named, not numbered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecentChatNamesTest {

	private FieldServers servers;
	private final List<XMPPConnection> colleagues = new ArrayList<XMPPConnection>();

	@Before
	public void setUp() throws Exception {
		servers = FieldServers.start(0, 0);
		FieldStaffLogin.allowScreenGroups();
	}

	@After
	public void tearDown() {
		// the server goes first: Smack 3's disconnect waits for its reader, which the closed stream releases
		servers.stop();
		for (XMPPConnection c : colleagues) {
			c.disconnect();
		}
	}

	private static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(50);
	}

	/** The rows of a list as they read. */
	private static String rowTexts(ListView lv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			TextView name = WQChatTest.textStarting(lv.getAdapter().getView(i, null, lv), "");
			sb.append(name == null ? "" : name.getText()).append('\n');
		}
		return sb.toString();
	}

	/** Taps the row of a list that reads text. */
	private static void tapRow(ListView lv, String text) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (WQChatTest.textStarting(lv.getAdapter().getView(i, null, lv), text) != null) {
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
				return;
			}
		}
		throw new AssertionError(text + " not listed in " + rowTexts(lv));
	}

	private static ChatActivity chatFrom(Activity from) throws Exception {
		Intent it = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(it.getComponent().getClassName()).asSubclass(ChatActivity.class), it)
				.setup().get();
	}

	/** A colleague, signed in on his own stream, sends text to a user or a group room. */
	private void write(String uid, String to, Message.Type type, String text) throws Exception {
		XMPPConnection im = FieldStaffLogin.imLogin(servers, uid);
		colleagues.add(im);
		Message m = new Message(to, type);
		m.setBody(text);
		im.sendPacket(m);
	}

	@Test
	public void colleaguesNobodyOpenedAreNamed() throws Exception {
		servers.state.addUser("201", "1", "zhao", "Zhao Lei", "123456", "11", false, "101");
		servers.state.addUser("204", "1", "zhou", "Zhou Bo", "123456", "11", false, "101");
		FieldState.Group crew = servers.state.addGroup("1", "Depot crew", "im", "101", Arrays.asList("204"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				FieldStaffLogin.login(servers, "zhang", "123456")).setup().get();
		Application app = RuntimeEnvironment.getApplication();
		Intent im = shadowOf(app).getNextStartedService();
		while (im != null && !IMSystem.class.getName().equals(im.getComponent().getClassName())) {
			im = shadowOf(app).getNextStartedService();
		}
		assertNotNull(im);
		Robolectric.buildService(IMSystem.class, im).create().startCommand(0, 1);
		for (int i = 0; i < 100 && !(ChatMessagePlugin.isConnected() && RosterServicePlugin.getInterface().getGroup(crew.id) != null); i++) {
			idle();
		}
		TabHost host = (TabHost) main.findViewById(android.R.id.tabhost);
		Intent tab = shadowOf(shadowOf(host).getSpecByTag(RecentChatActivity.class.getName())).getContentAsIntent();
		RecentChatActivity recent = Robolectric.buildActivity(RecentChatActivity.class, tab).setup().get();
		ListView rows = recent.findViewById(R.id.lv);

		write("201", "101@" + FieldServers.DOMAIN, Message.Type.chat, "at the gate");
		write("204", crew.id + "@conference." + FieldServers.DOMAIN, Message.Type.groupchat, "on my way");
		String shown = "";
		for (int i = 0; i < 60 && !(shown.contains("Zhao Lei (1)\nat the gate") && shown.contains("\non my way")); i++) {
			idle();
			shown = rowTexts(rows);
		}
		assertTrue(shown, shown.contains("Zhao Lei (1)\nat the gate"));
		assertTrue(shown, shown.contains("Depot crew (1)\non my way"));
		tapRow(rows, "Zhao Lei");
		assertEquals("Zhao Lei", chatFrom(recent).getTextViewTitle().getText().toString());
		tapRow(rows, "Depot crew");
		ChatActivity group = chatFrom(recent);
		ListView messages = group.findViewById(R.id.lv);
		View last = messages.getAdapter().getView(messages.getAdapter().getCount() - 1, null, messages);
		assertEquals("Zhou Bo", ((TextView) last.findViewById(R.id.tvNickname)).getText().toString());
	}
}
