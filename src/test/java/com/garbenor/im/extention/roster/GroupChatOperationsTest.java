package com.garbenor.im.extention.roster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.garbenor.core.R;
import com.garbenor.im.IMSystem;
import com.garbenor.im.XMessage;
import com.garbenor.im.recentchat.RecentChatActivity;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.standin.FieldServers;
import com.garbenor.standin.FieldState;
import com.garbenor.waiqing.FieldStaffLogin;
import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.im.ui.activity.CreateGroupTabActivity;
import com.garbenor.waiqing.im.ui.activity.EditGroupNameActivity;
import com.garbenor.waiqing.im.ui.activity.GroupChatInfoActivity;
import com.garbenor.waiqing.addressbooks.WQAddressBooksActivity;
import com.garbenor.waiqing.im.ui.activity.IMGroupActivity;
import com.garbenor.waiqing.im.ui.activity.social.groupchat.SocialGroupDeleteMemberActivity;
import com.garbenor.zhifa_duijiang.ZhifaDuijiangGroupsTest;

import java.util.Arrays;
import java.util.concurrent.Callable;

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
import org.robolectric.util.ReflectionHelpers;

/**
 * The group chat screens' operations after the field-staff login (zhang): the IM login reads his
 * group chats from the XMPP stand-in, and rename, delete, remove-member and quit change the rooms
 * there and the lists on screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupChatOperationsTest {

	/** The app takes the server address once per process (URLUtils), so every test reuses the first port. */
	private static int httpPort;

	private FieldServers servers;
	private ServiceController<IMSystem> imSystem;
	private FieldState.Group night, lunch;
	private XMPPConnection li;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		servers = FieldServers.start(httpPort, 0);
		httpPort = servers.http.getPort();
		// zhang owns "Night shift"; li owns "Lunch", where zhang is a member
		night = servers.state.addGroup("1", "Night shift", "im", "101", Arrays.asList("102", "103"));
		lunch = servers.state.addGroup("1", "Lunch", "im", "102", Arrays.asList("101"));
		FieldStaffLogin.allowScreenGroups();
		// Robolectric answers getParent() from its shadow, null for a screen group's child: it is
		// given the parent the framework attached, before the child's onCreate
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityPreCreated(Activity activity, Bundle state) {
				shadowOf(activity).setParent(ReflectionHelpers.getField(activity, "mParent"));
			}
			public void onActivityCreated(Activity a, Bundle b) {}
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});
		main = Robolectric.buildActivity(MainActivity.class,
				FieldStaffLogin.login(servers, "zhang", "123456")).setup().get();
		Application app = RuntimeEnvironment.getApplication();
		Intent im = shadowOf(app).getNextStartedService();
		while (im != null && !IMSystem.class.getName().equals(im.getComponent().getClassName())) {
			im = shadowOf(app).getNextStartedService();
		}
		assertNotNull(im);
		imSystem = Robolectric.buildService(IMSystem.class, im).create().startCommand(0, 1);
		assertTrue(waitFor(() -> RosterServicePlugin.getInterface().getGroups().size() == 2));
		main.finish();
	}

	@After
	public void tearDown() {
		// the server goes first: Smack 3's disconnect waits for its reader, which the closed stream releases
		servers.stop();
		if (imSystem != null) {
			imSystem.destroy();
		}
		if (li != null) {
			li.disconnect();
		}
	}

	private static boolean waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return true;
			}
			Thread.sleep(25);
		}
		return false;
	}

	private static String names(ListView lv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getCount(); i++) {
			Object o = lv.getItemAtPosition(i);
			if (o instanceof IMGroup) {
				sb.append(((IMGroup) o).getName()).append(';');
			}
		}
		return sb.toString();
	}

	/** Long-presses the group's row in the group list and takes the popup's one action. */
	private static String deleteOrQuit(IMGroupActivity screen, String name) {
		ListView lv = screen.getListView();
		for (int i = 0; i < lv.getCount(); i++) {
			Object o = lv.getItemAtPosition(i);
			if (o instanceof IMGroup && name.equals(((IMGroup) o).getName())) {
				View row = lv.getAdapter().getView(i, null, lv);
				lv.getOnItemLongClickListener().onItemLongClick(lv, row, i, i);
				PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				String action = ((TextView) popup.getContentView().findViewById(R.id.tvAdd)).getText().toString();
				popup.getContentView().findViewById(R.id.viewAdd).performClick();
				return action;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	/** The group list: the main screen's address book, its groups tab. */
	private IMGroupActivity groupTab() {
		TabHost host = (TabHost) main.findViewById(android.R.id.tabhost);
		Intent tab = shadowOf(shadowOf(host).getSpecByTag(WQAddressBooksActivity.class.getName())).getContentAsIntent();
		WQAddressBooksActivity adb = Robolectric.buildActivity(WQAddressBooksActivity.class, tab).setup().get();
		adb.getTitleTabView(1).performClick();
		return (IMGroupActivity) adb.getActivity(1);
	}

	/** The recent chats tab as it lists its rows. */
	private String recentRows() {
		TabHost host = (TabHost) main.findViewById(android.R.id.tabhost);
		Intent tab = shadowOf(shadowOf(host).getSpecByTag(RecentChatActivity.class.getName())).getContentAsIntent();
		ListView rows = Robolectric.buildActivity(RecentChatActivity.class, tab).setup().get().findViewById(R.id.lv);
		return FieldStaffLogin.rowTexts(rows, R.id.tvName);
	}

	@Test
	public void renameFromTheChatInfoShowsInTheListsAndRecentChats() throws Exception {
		IMGroupActivity groups = groupTab();
		assertTrue(waitFor(() -> names(groups.getListView()).contains("Night shift;")));
		FieldStaffLogin.tapRow(groups.getListView(), "Night shift");
		Intent it = shadowOf(groups).getNextStartedActivity();
		ChatActivity chat = (ChatActivity) Robolectric.buildActivity(
				Class.forName(it.getComponent().getClassName()).asSubclass(ChatActivity.class), it).setup().get();
		((EditText) chat.findViewById(R.id.etTalk)).setText("shift swap?");
		chat.findViewById(R.id.btnSend).performClick();
		// (the row may count unread messages left by the other tests of this login)
		assertTrue(recentRows(), recentRows().matches("(?s).*Night shift( \\(\\d+\\))?\nshift swap\\?.*"));

		// the chat's "more" opens its info, whose group-name row opens the name editor
		chat.getViewTitleRight().performClick();
		GroupChatInfoActivity info = Robolectric.buildActivity(GroupChatInfoActivity.class,
				shadowOf(chat).getNextStartedActivity()).setup().get();
		FieldStaffLogin.tapRow(info.getListView(), info.getString(R.string.chatinfo_group_name));
		EditGroupNameActivity screen = Robolectric.buildActivity(EditGroupNameActivity.class,
				shadowOf(info).getNextStartedActivity()).setup().get();
		((EditText) screen.findViewById(R.id.et)).setText(" Day shift ");
		ZhifaDuijiangGroupsTest.tab(screen, R.string.submit);

		assertTrue(waitFor(() -> screen.isFinishing()));
		assertEquals("Day shift", night.name);
		assertTrue(waitFor(() -> names(groups.getListView()).contains("Day shift;")));
		assertFalse(names(groups.getListView()).contains("Night shift;"));
		assertTrue(recentRows(), recentRows().matches("(?s).*Day shift( \\(\\d+\\))?\nshift swap\\?.*"));
	}

	@Test
	public void ownerDeletesTheGroup() throws Exception {
		IMGroupActivity groups = Robolectric.buildActivity(IMGroupActivity.class).setup().get();
		assertTrue(waitFor(() -> names(groups.getListView()).contains("Night shift;")));

		assertEquals(groups.getString(R.string.delete_group), deleteOrQuit(groups, "Night shift"));
		assertTrue(waitFor(() -> !names(groups.getListView()).contains("Night shift;")));
		assertTrue(night.deleted);
		assertEquals("Lunch;", names(groups.getListView()));
	}

	@Test
	public void memberQuitsTheGroup() throws Exception {
		IMGroupActivity groups = Robolectric.buildActivity(IMGroupActivity.class).setup().get();
		assertTrue(waitFor(() -> names(groups.getListView()).contains("Lunch;")));

		assertEquals(groups.getString(R.string.quit_group), deleteOrQuit(groups, "Lunch"));
		assertTrue(waitFor(() -> !names(groups.getListView()).contains("Lunch;")));
		assertEquals(Arrays.asList("102"), lunch.uids);
		assertFalse(lunch.deleted);
	}

	@Test
	public void ownerRemovesAMember() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SocialGroupDeleteMemberActivity.class)
				.putExtra("id", night.id);
		SocialGroupDeleteMemberActivity screen = Robolectric.buildActivity(SocialGroupDeleteMemberActivity.class, intent)
				.setup().get();
		ListView lv = screen.findViewById(R.id.lv);
		assertEquals(3, lv.getCount());
		for (int i = 0; i < lv.getCount(); i++) {
			if ("103".equals(((IMContact) lv.getItemAtPosition(i)).getId())) {
				lv.getAdapter().getView(i, null, lv).findViewById(R.id.check).performClick();
			}
		}
		screen.getViewTitleRight().performClick();

		assertTrue(waitFor(() -> lv.getCount() == 2));
		assertEquals(Arrays.asList("101", "102"), night.uids);
		assertFalse(RosterServicePlugin.getInterface().getGroup(night.id).hasMember("103"));
	}

	@Test
	public void ownerTappingHisOwnRowStaysInTheGroup() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SocialGroupDeleteMemberActivity.class)
				.putExtra("id", night.id);
		SocialGroupDeleteMemberActivity screen = Robolectric.buildActivity(SocialGroupDeleteMemberActivity.class, intent)
				.setup().get();
		ListView lv = screen.findViewById(R.id.lv);
		for (int i = 0; i < lv.getCount(); i++) {
			String id = ((IMContact) lv.getItemAtPosition(i)).getId();
			if ("101".equals(id) || "103".equals(id)) {
				lv.getAdapter().getView(i, null, lv).findViewById(R.id.check).performClick();
			}
		}
		screen.getViewTitleRight().performClick();

		assertTrue(waitFor(() -> lv.getCount() == 2));
		assertEquals(Arrays.asList("101", "102"), night.uids);
	}

	@Test
	public void groupMadeShowsInTheList() throws Exception {
		servers.state.users.get("101").contacts.add("103"); // wang is in zhang's address book
		IMGroupActivity groups = groupTab();
		assertTrue(waitFor(() -> names(groups.getListView()).split(";").length == 2));
		groups.getViewTitleRight().performClick();
		Intent intent = shadowOf(groups).getNextStartedActivity();
		assertEquals(CreateGroupTabActivity.class.getName(), intent.getComponent().getClassName());
		CreateGroupTabActivity create = Robolectric.buildActivity(CreateGroupTabActivity.class, intent).setup().get();
		ListView adb = create.getLocalActivityManager().getCurrentActivity().findViewById(R.id.lv);
		assertTrue(waitFor(() -> adb.getItemAtPosition(adb.getCount() - 1) instanceof BaseUser));
		adb.performItemClick(adb.getAdapter().getView(adb.getCount() - 1, null, adb), adb.getCount() - 1, 0);
		create.findViewById(R.id.btnOK).performClick();

		assertTrue(waitFor(() -> create.isFinishing()));
		FieldState.Group made = servers.state.groups.values().stream().reduce((first, last) -> last).get();
		assertEquals(Arrays.asList("101", "103"), made.uids);
		Intent chat = shadowOf(groups).getNextStartedActivity();
		assertEquals(made.id, chat.getStringExtra("id"));
		// under the new chat the group list has it, with no new IM login
		assertTrue(waitFor(() -> names(groups.getListView()).contains(made.name + ";")));
	}

	@Test
	public void groupMessagesReachTheMembers() throws Exception {
		li = FieldStaffLogin.imLogin(servers, "102");
		PacketCollector inbox = li.createPacketCollector(new MessageTypeFilter(Message.Type.groupchat));

		IMGroupActivity groups = Robolectric.buildActivity(IMGroupActivity.class).setup().get();
		ListView lv = groups.getListView();
		assertTrue(waitFor(() -> names(lv).contains("Night shift;")));
		for (int i = 0; i < lv.getCount(); i++) {
			if (lv.getItemAtPosition(i) instanceof IMGroup && "Night shift".equals(((IMGroup) lv.getItemAtPosition(i)).getName())) {
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
			}
		}
		Intent intent = shadowOf(groups).getNextStartedActivity();
		ChatActivity chat = (ChatActivity) Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(ChatActivity.class), intent).setup().get();
		((EditText) chat.findViewById(R.id.etTalk)).setText("all here?");
		chat.findViewById(R.id.btnSend).performClick();
		Message got = (Message) inbox.nextResult(5000);
		assertNotNull(got);
		assertEquals("all here?", got.getBody());
		assertEquals(night.id + "@conference." + FieldServers.DOMAIN + "/101", got.getFrom());

		Message m = new Message(night.id + "@conference." + FieldServers.DOMAIN, Message.Type.groupchat);
		m.setBody("yes");
		li.sendPacket(m);
		ListView messages = chat.findViewById(R.id.lv);
		assertTrue(waitFor(() -> {
			for (int j = 0; j < messages.getAdapter().getCount(); j++) {
				Object o = messages.getAdapter().getItem(j);
				if (o instanceof XMessage && "yes".equals(((XMessage) o).getContent()) && "102".equals(((XMessage) o).getUserId())) {
					return true;
				}
			}
			return false;
		}));
	}
}
