package com.garbenor.waiqing.ui.locus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.garbenor.core.R;
import com.garbenor.core.XApplication;
import com.garbenor.im.recentchat.RecentChat;
import com.garbenor.im.recentchat.RecentChatActivity;
import com.garbenor.im.recentchat.RecentChatLaunchPlugin;
import com.garbenor.standin.FieldServers;
import com.garbenor.waiqing.FieldStaffLogin;
import com.garbenor.waiqing.URLUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The fence-warning chat row opens the list of staff without a recent location. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FenceWarningActivityTest {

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
	public void warningRowListsStaffWithoutRecentLocation() throws Exception {
		servers.state.addLocation("102", 30.0, 104.0, 10, System.currentTimeMillis() / 1000 - 60, "");
		FieldStaffLogin.login(servers, "zhang", "123456");
		RecentChatActivity chats = Robolectric.buildActivity(RecentChatActivity.class).setup().get();
		for (RecentChatLaunchPlugin p : XApplication.getManagers(RecentChatLaunchPlugin.class)) {
			p.onLaunchRecentChat(chats, new RecentChat(LocusManager.RecentChatId));
		}
		Intent it = shadowOf(chats).getNextStartedActivity();
		assertEquals(FenceWarningActivity.class.getName(), it.getComponent().getClassName());
		FenceWarningActivity list = Robolectric.buildActivity(FenceWarningActivity.class, it).setup().get();
		FieldStaffLogin.settle(URLUtils.LocusOffDutyList);
		// Li was located a minute ago; Wang never
		assertEquals("Wang Fang(Patrol team)\n", FieldStaffLogin.rowTexts(list.getListView(), R.id.tvName));
	}
}
