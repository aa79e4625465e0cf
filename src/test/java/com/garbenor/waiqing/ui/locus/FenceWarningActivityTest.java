package com.garbenor.waiqing.ui.locus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.garbenor.core.R;
import com.garbenor.im.recentchat.RecentChatActivity;
import com.garbenor.standin.FieldServers;
import com.garbenor.standin.Json;
import com.garbenor.waiqing.FieldStaffLogin;
import com.garbenor.waiqing.URLUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The recent chats' fence-warning row opens the warnings: a colleague who left a fence, none for one never located. */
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
	public void warningRowListsWhoLeftAFence() throws Exception {
		long now = System.currentTimeMillis() / 1000;
		servers.state.fences.add(Json.obj("comId", "1", "name", "Depot", "lat", 30.0, "lng", 104.0, "radius", 500));
		// Li was in the depot two hours ago and five kilometres off an hour ago; Wang never reported a place
		servers.state.addLocation("102", 30.0, 104.0, 10, now - 7200, "");
		servers.state.addLocation("102", 30.05, 104.0, 10, now - 3600, "");
		FieldStaffLogin.login(servers, "zhang", "123456");
		RecentChatActivity chats = Robolectric.buildActivity(RecentChatActivity.class).setup().get();
		FieldStaffLogin.tapRow((ListView) chats.findViewById(R.id.lv), chats.getString(R.string.fence_warning));
		Intent it = shadowOf(chats).getNextStartedActivity();
		assertEquals(FenceWarningActivity.class.getName(), it.getComponent().getClassName());
		FenceWarningActivity list = Robolectric.buildActivity(FenceWarningActivity.class, it).setup().get();
		FieldStaffLogin.settle(URLUtils.LocusOffDutyList);
		assertEquals("Li Na(Patrol team)\n", FieldStaffLogin.rowTexts(list.getListView(), R.id.tvName));
		String info = FieldStaffLogin.rowTexts(list.getListView(), R.id.tvInfo);
		assertTrue(info, info.endsWith(",离开围栏: Depot\n"));
	}
}
