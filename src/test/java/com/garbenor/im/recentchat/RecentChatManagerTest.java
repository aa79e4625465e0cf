package com.garbenor.im.recentchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.EventCode;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.PrivateDatabaseManager;
import com.garbenor.im.XMessage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Messages run through HandleRecentChat make and update the chat's row, which outlives a new login. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecentChatManagerTest {

	private static XMessage message(String user, String group, boolean self, String text, long time) {
		XMessage m = new XMessage(XMessage.buildMessageId(), 1);
		m.setUserId(user);
		m.setUserName("name-" + user);
		m.setGroupId(group);
		m.setFromSelf(self);
		m.setContent(text);
		m.setSendTime(time);
		return m;
	}

	@Test
	public void messagesUpdateTheirChatRows() {
		Application app = RuntimeEnvironment.getApplication();
		new XApplication(app).init(app);
		PrivateDatabaseManager.getInstance().setDbUser("101");
		RecentChatManager manager = RecentChatManager.getInstance();
		manager.registerConstantId("fenceWarning");

		AndroidEventManager.getInstance().runEvent(EventCode.HandleRecentChat, message("102", null, false, "hi", 1000L));
		AndroidEventManager.getInstance().runEvent(EventCode.HandleRecentChat, message("102", null, false, "again", 2000L));
		AndroidEventManager.getInstance().runEvent(EventCode.HandleRecentChat, message("101", "g1", true, "to group", 3000L));

		List<RecentChat> chats = manager.getRecentChats();
		assertEquals(3, chats.size());
		assertEquals("g1", chats.get(0).getId());
		assertEquals(0, chats.get(0).getUnreadMessageCount());
		RecentChat li = manager.getRecentChat("102");
		assertEquals("again", li.getContent());
		assertEquals("name-102", li.getName());
		assertEquals(2, li.getUnreadMessageCount());

		manager.clearUnreadMessageCount("102");
		manager.editRecentChat("102", new RecentChatEditCallback() {
			@Override
			public boolean onEditRecentChat(RecentChat recentChat) {
				recentChat.setExtraObj("remark");
				return true;
			}
		});
		manager.logoutAfter();
		RecentChat reread = manager.getRecentChat("102");
		assertEquals(0, reread.getUnreadMessageCount());
		assertEquals("remark", reread.getExtraObj());
		assertTrue(manager.getUnreadMessageTotalCount() == 0);
	}
}
