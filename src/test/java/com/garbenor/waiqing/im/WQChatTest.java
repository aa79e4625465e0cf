package com.garbenor.waiqing.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.garbenor.core.R;
import com.garbenor.im.IMSystem;
import com.garbenor.im.XMessage;
import com.garbenor.im.recentchat.RecentChat;
import com.garbenor.im.recentchat.RecentChatActivity;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.ChatMessagePlugin;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.im.ui.SendPlugin;
import com.garbenor.standin.FieldServers;
import com.garbenor.waiqing.FieldStaffLogin;
import com.garbenor.standin.FieldState;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.im.ui.activity.AddGroupMemberFromAdbActivity;
import com.garbenor.waiqing.im.ui.activity.IMLookPhotosActivity2;
import com.garbenor.waiqing.im.ui.activity.SingleChatInfoActivity;
import com.garbenor.waiqing.im.ui.activity.WQChatActivity;
import com.garbenor.waiqing.model.BaseUser;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Chat after the app's own login: the IM login it starts, a colleague's message in, a reply typed
 * and sent out, and the chat in the recent chats tab; a photo and a video sent from the "more" panel,
 * and ones received, opened and fetched; a group chat started from a single chat's info.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WQChatTest {

	/** The app takes the server address once per process (URLUtils), so every test reuses the first port. */
	private static int httpPort;

	private FieldServers servers;
	private XMPPConnection li;

	@Before
	public void setUp() throws Exception {
		servers = FieldServers.start(httpPort, 0);
		httpPort = servers.http.getPort();
	}

	@After
	public void tearDown() {
		servers.stop();
		if (li != null) {
			li.disconnect();
		}
	}

	private static void idle(int rounds) throws InterruptedException {
		for (int i = 0; i < rounds; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	/** Zhang's app logged in with its IM up, Li Na (102) on the XMPP stand-in as a plain client. */
	private MainActivity loginWithColleague() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				FieldStaffLogin.login(servers, "zhang", "123456")).setup().get();
		Application app = RuntimeEnvironment.getApplication();
		Intent im = shadowOf(app).getNextStartedService();
		while (im != null && !IMSystem.class.getName().equals(im.getComponent().getClassName())) {
			im = shadowOf(app).getNextStartedService();
		}
		assertNotNull(im);
		Robolectric.buildService(IMSystem.class, im).create().startCommand(0, 1);
		for (int i = 0; i < 100 && !ChatMessagePlugin.isConnected(); i++) {
			idle(1);
		}
		assertTrue(ChatMessagePlugin.isConnected());

		li = FieldStaffLogin.imLogin(servers, "102");
		return main;
	}

	private ChatActivity openChatWithLi(MainActivity main) throws Exception {
		ActivityType.launchChatActivity(main, ActivityType.SingleChat, "102", "Li Na");
		Intent chatIntent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(chatIntent.getComponent().getClassName())
				.asSubclass(ChatActivity.class), chatIntent).setup().get();
	}

	@Test
	public void messageInAndReplyOut() throws Exception {
		MainActivity main = loginWithColleague();
		PacketCollector collector = li.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		Message m = new Message("101@" + FieldServers.DOMAIN, Message.Type.chat);
		m.setBody("on my way");
		li.sendPacket(m);

		ChatActivity chat = openChatWithLi(main);
		ListView lv = chat.findViewById(R.id.lv);
		boolean shown = false;
		for (int i = 0; i < 60 && !shown; i++) {
			idle(1);
			for (int j = 0; j < lv.getAdapter().getCount(); j++) {
				Object o = lv.getAdapter().getItem(j);
				shown |= o instanceof XMessage && "on my way".equals(((XMessage) o).getContent());
			}
		}
		assertTrue(shown);

		((EditText) chat.findViewById(R.id.etTalk)).setText("see you");
		chat.findViewById(R.id.btnSend).performClick();
		Message got = (Message) collector.nextResult(5000);
		assertNotNull(got);
		assertEquals("see you", got.getBody());

		// the chat is kept under Li Na's id in the recent chats tab, and a tap opens it again
		TabHost host = (TabHost) main.findViewById(android.R.id.tabhost);
		Intent tab = shadowOf(shadowOf(host).getSpecByTag(RecentChatActivity.class.getName())).getContentAsIntent();
		RecentChatActivity recent = Robolectric.buildActivity(RecentChatActivity.class, tab).setup().get();
		ListView rows = recent.findViewById(R.id.lv);
		int li = -1;
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			RecentChat rc = (RecentChat) rows.getAdapter().getItem(i);
			assertNotEquals("101", rc.getId());
			if ("102".equals(rc.getId())) {
				assertEquals("see you", rc.getContent());
				li = i;
			}
		}
		rows.performItemClick(null, li, li);
		Intent again = shadowOf(recent).getNextStartedActivity();
		assertEquals(WQChatActivity.class.getName(), again.getComponent().getClassName());
	}

	/** The first shown text view under v whose text starts with prefix, or null. */
	static TextView textStarting(View v, String prefix) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE
				&& ((TextView) v).getText().toString().startsWith(prefix)) {
			return (TextView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView t = textStarting(((ViewGroup) v).getChildAt(i), prefix);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/** The row of the chat's last message. */
	private static View lastRow(ChatActivity chat) {
		ListView lv = chat.findViewById(R.id.lv);
		return lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
	}

	/** Opens the chat's "more" panel and taps the entry named name. */
	private static void tapMore(ChatActivity chat, int name) {
		chat.findViewById(R.id.btnMore).performClick();
		GridView more = chat.findViewById(R.id.gvMore);
		for (int i = 0; i < more.getAdapter().getCount(); i++) {
			if (chat.getString(name).equals(((SendPlugin) more.getAdapter().getItem(i)).getName())) {
				more.performItemClick(null, i, i);
			}
		}
	}

	private static Message nextMessage(PacketCollector collector) throws InterruptedException {
		Message got = null;
		for (int i = 0; i < 100 && got == null; i++) {
			idle(1);
			got = (Message) collector.pollResult();
		}
		assertNotNull(got);
		return got;
	}

	/** The chat's last message once it is one received. */
	private static XMessage lastReceived(ChatActivity chat) throws InterruptedException {
		ListView lv = chat.findViewById(R.id.lv);
		for (int i = 0; i < 60; i++) {
			idle(1);
			XMessage last = (XMessage) lv.getAdapter().getItem(lv.getAdapter().getCount() - 1);
			if (!last.isFromSelf()) {
				return last;
			}
		}
		throw new AssertionError("nothing received");
	}

	@Test
	public void photoFromTheAlbumSentAndOpenedByTheReceiver() throws Exception {
		MainActivity main = loginWithColleague();
		PacketCollector collector = li.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		ChatActivity chat = openChatWithLi(main);
		tapMore(chat, R.string.photo);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		ShadowActivity.IntentForResult album = shadowOf(chat).getNextStartedActivityForResult();
		File pic = new File(chat.getCacheDir(), "site.jpg");
		Files.write(pic.toPath(), "a photo".getBytes("UTF-8"));
		shadowOf(chat).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
		Message got = nextMessage(collector);
		assertEquals(3, got.getProperty("type"));

		// Li sends it back: tapping the picture opens it in the chat photo viewer from its url
		Message back = new Message("101@" + FieldServers.DOMAIN, Message.Type.chat);
		back.setBody(got.getBody());
		back.setProperty("type", 3);
		back.setProperty("url", got.getProperty("url"));
		li.sendPacket(back);
		lastReceived(chat);
		View row = lastRow(chat);
		ImageView photo = null;
		for (View v : row.getTouchables()) {
			photo = v instanceof ImageView && v.hasOnClickListeners() ? (ImageView) v : photo;
		}
		photo.performClick();
		Intent viewer = shadowOf(chat).getNextStartedActivity();
		assertEquals(IMLookPhotosActivity2.class.getName(), viewer.getComponent().getClassName());
		ArrayList<?> photos = (ArrayList<?>) viewer.getSerializableExtra("photos");
		assertEquals(got.getProperty("url"), ((IMGlobalSetting.IMPhotoInfo) photos.get(0)).getPicUrl());
	}

	@Test
	public void videoSentUploadedAndFetchedBack() throws Exception {
		MainActivity main = loginWithColleague();
		PacketCollector collector = li.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		ChatActivity chat = openChatWithLi(main);
		tapMore(chat, R.string.video);
		ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.intent.getAction());
		File clip = new File(chat.getCacheDir(), "clip.mp4");
		byte[] bytes = "a short clip".getBytes("UTF-8");
		Files.write(clip.toPath(), bytes);
		shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));

		// the file reaches the server before the message goes out with its url; the row then shows it sent
		Message got = nextMessage(collector);
		assertEquals("clip.mp4", got.getBody());
		assertEquals(5, got.getProperty("type"));
		String url = (String) got.getProperty("url");
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(bytes, in.readAllBytes());
		}
		assertNotNull(textStarting(lastRow(chat), chat.getString(R.string.file_size)));

		// Li sends it back: the row names the file and its button fetches it
		Message back = new Message("101@" + FieldServers.DOMAIN, Message.Type.chat);
		back.setBody("clip.mp4");
		back.setProperty("type", 5);
		back.setProperty("url", url);
		back.setProperty("size", (long) bytes.length);
		li.sendPacket(back);
		XMessage in = lastReceived(chat);
		View row = lastRow(chat);
		assertEquals("clip.mp4", textStarting(row, "clip").getText().toString());
		String download = chat.getString(R.string.message_file_download);
		textStarting(row, download).performClick();
		for (int i = 0; i < 100 && !in.isDownloaded(); i++) {
			idle(1);
		}
		assertArrayEquals(bytes, Files.readAllBytes(new File(in.getFilePath()).toPath()));
		assertNull(textStarting(lastRow(chat), download));
	}

	@Test
	public void groupStartedFromTheSingleChatsInfo() throws Exception {
		servers.state.users.get("101").contacts.add("103");
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				FieldStaffLogin.login(servers, "zhang", "123456")).setup().get();
		ChatActivity chat = openChatWithLi(main);
		chat.getViewTitleRight().performClick();
		SingleChatInfoActivity info = Robolectric.buildActivity(SingleChatInfoActivity.class,
				shadowOf(chat).getNextStartedActivity()).setup().get();
		ListView lv = info.getListView();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			if (o instanceof InfoItemAdapter.InfoItem && ((InfoItemAdapter.InfoItem) o).equalTextId(R.string.chatinfo_add_member_from_adb)) {
				lv.performItemClick(null, i, i);
			}
		}
		AddGroupMemberFromAdbActivity adb = Robolectric.buildActivity(AddGroupMemberFromAdbActivity.class,
				shadowOf(info).getNextStartedActivity()).setup().get();
		FieldStaffLogin.settle(URLUtils.InternalAddressBooks);
		ListView people = adb.findViewById(R.id.lv);
		for (int i = 0; i < people.getAdapter().getCount(); i++) {
			Object o = people.getAdapter().getItem(i);
			if (o instanceof BaseUser && "103".equals(((BaseUser) o).getId())) {
				people.performItemClick(null, i, i);
			}
		}
		FieldStaffLogin.settle(URLUtils.CreateGroup);
		FieldState.Group g = null;
		for (FieldState.Group o : servers.state.groups.values()) {
			g = "im".equals(o.kind) ? o : g;
		}
		assertEquals(Arrays.asList("101", "102", "103"), g.uids);
	}
}
