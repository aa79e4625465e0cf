package com.garbenor.waiqing.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.garbenor.core.R;
import com.garbenor.im.recentchat.RecentChatActivity;
import com.garbenor.standin.FieldServers;
import com.garbenor.waiqing.FieldStaffLogin;
import com.garbenor.waiqing.activity.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The notices row of the recent-chats tab opens the company's notices. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NoticeBulletinActivityTest {

	private FieldServers servers;

	@Before
	public void setUp() throws Exception {
		servers = FieldServers.start(0, 0);
	}

	@After
	public void tearDown() {
		servers.stop();
	}

	@Test
	public void noticesRowListsTheCompanysNotices() throws Exception {
		Intent main = FieldStaffLogin.login(servers, "zhang", "123456");
		TabHost host = (TabHost) Robolectric.buildActivity(MainActivity.class, main).setup().get().findViewById(android.R.id.tabhost);
		RecentChatActivity chats = Robolectric.buildActivity(RecentChatActivity.class,
				shadowOf(shadowOf(host).getSpecByTag(RecentChatActivity.class.getName())).getContentAsIntent()).setup().get();
		ListView rows = chats.findViewById(R.id.lv);
		int row = 0;
		while (!"通知公告".equals(((TextView) rows.getAdapter().getView(row, null, rows).findViewById(R.id.tvName)).getText().toString())) {
			row++;
		}
		rows.performItemClick(null, row, row);
		Intent it = shadowOf(chats).getNextStartedActivity();
		assertEquals(NoticeBulletinActivity.class.getName(), it.getComponent().getClassName());
		NoticeBulletinActivity list = Robolectric.buildActivity(NoticeBulletinActivity.class, it).setup().get();
		FieldStaffLogin.settle("/message/noticelist");
		ListView notices = list.getListView();
		assertTrue(FieldStaffLogin.rowTexts(notices, R.id.tvTitle).contains("Welcome"));
		// the notice's row (after the list's header and the notice's time label) opens the notice
		notices.performItemClick(null, 2, 2);
		NoticeBulletinDetailActivity notice = Robolectric.buildActivity(NoticeBulletinDetailActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		FieldStaffLogin.settle("/message/getnotice");
		assertEquals("Welcome", ((TextView) notice.findViewById(R.id.tvTitle)).getText().toString());
	}
}
