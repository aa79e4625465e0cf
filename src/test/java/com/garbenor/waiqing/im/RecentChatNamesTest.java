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
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.UserDetailActivity;
import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing.addressbooks.WQAddressBooksActivity;
import com.garbenor.waiqing.im.ui.activity.IMGroupActivity;
import com.garbenor.waiqing.ui.a.WQSession;

import java.util.Arrays;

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
 * The recent chats after a chat with a colleague (from his card) and one in a group, and his
 * answers in both: each row, the chat opened from it and his group message are named, not numbered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecentChatNamesTest {

	private FieldServers servers;
	private XMPPConnection li;

	@Before
	public void setUp() throws Exception {
		servers = FieldServers.start(0, 0);
		FieldStaffLogin.allowScreenGroups();
	}

	@After
	public void tearDown() {
		// the server goes first: Smack 3's disconnect waits for its reader, which the closed stream releases
		servers.stop();
		if (li != null) {
			li.disconnect();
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

	/** The view of that id in a row of a list under v. */
	private static View rowView(View v, int id) {
		if (v instanceof ListView) {
			ListView lv = (ListView) v;
			for (int i = 0; i < lv.getAdapter().getCount(); i++) {
				View found = lv.getAdapter().getView(i, null, lv).findViewById(id);
				if (found != null) {
					return found;
				}
			}
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = rowView(((ViewGroup) v).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static ChatActivity chatFrom(Activity from) throws Exception {
		Intent it = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(it.getComponent().getClassName()).asSubclass(ChatActivity.class), it)
				.setup().get();
	}

	private static void send(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.etTalk)).setText(text);
		chat.findViewById(R.id.btnSend).performClick();
	}

	@Test
	public void rowsNameTheColleagueAndTheGroup() throws Exception {
		servers.state.users.get("101").contacts.add("102");
		FieldState.Group crew = servers.state.addGroup("1", "Depot crew", "im", "101", Arrays.asList("102"));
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
		WQAddressBooksActivity adb = Robolectric.buildActivity(WQAddressBooksActivity.class,
				shadowOf(shadowOf(host).getSpecByTag(WQAddressBooksActivity.class.getName())).getContentAsIntent()).setup().get();

		// Li Na's card from the own address book, and a message from it
		FieldStaffLogin.settle(URLUtils.InternalAddressBooks);
		Activity own = adb.getActivity(0);
		tapRow((ListView) own.findViewById(R.id.lv), "Li Na");
		UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class,
				shadowOf(own).getNextStartedActivity()).setup().get();
		WQSession.settle(WQEventCode.HTTP_GetUserDetail);
		rowView(detail.getWindow().getDecorView(), R.id.btn).performClick();
		send(chatFrom(detail), "parcel is in");

		// the group from the groups tab, and a message in it
		adb.getTitleTabView(1).performClick();
		IMGroupActivity groups = (IMGroupActivity) adb.getActivity(1);
		tapRow(groups.getListView(), "Depot crew");
		send(chatFrom(groups), "truck at gate 2");

		Intent tab = shadowOf(shadowOf(host).getSpecByTag(RecentChatActivity.class.getName())).getContentAsIntent();
		RecentChatActivity recent = Robolectric.buildActivity(RecentChatActivity.class, tab).setup().get();
		ListView rows = (ListView) recent.findViewById(R.id.lv);
		String shown = "";
		for (int i = 0; i < 60 && !(shown.contains("Li Na\nparcel is in") && shown.contains("Depot crew\ntruck at gate 2")); i++) {
			idle();
			shown = rowTexts(rows);
		}
		assertTrue(shown, shown.contains("Li Na\nparcel is in"));
		assertTrue(shown, shown.contains("Depot crew\ntruck at gate 2"));

		// Li answers in both: his row keeps his name, and so do the chat opened from it and his group message
		li = FieldStaffLogin.imLogin(servers, "102");
		Message reply = new Message("101@" + FieldServers.DOMAIN, Message.Type.chat);
		reply.setBody("thanks");
		li.sendPacket(reply);
		Message inGroup = new Message(crew.id + "@conference." + FieldServers.DOMAIN, Message.Type.groupchat);
		inGroup.setBody("on my way");
		li.sendPacket(inGroup);
		for (int i = 0; i < 60 && !(shown.contains("\nthanks") && shown.contains("\non my way")); i++) {
			idle();
			shown = rowTexts(rows);
		}
		assertTrue(shown, shown.contains("Li Na (1)\nthanks"));
		assertTrue(shown, shown.contains("Depot crew (1)\non my way"));
		tapRow(rows, "Li Na");
		assertEquals("Li Na", shadowOf(recent).getNextStartedActivity().getStringExtra("name"));
		tapRow(rows, "Depot crew");
		ChatActivity group = chatFrom(recent);
		ListView messages = (ListView) group.findViewById(R.id.lv);
		View last = messages.getAdapter().getView(messages.getAdapter().getCount() - 1, null, messages);
		assertEquals("Li Na", ((TextView) last.findViewById(R.id.tvNickname)).getText().toString());
	}
}
