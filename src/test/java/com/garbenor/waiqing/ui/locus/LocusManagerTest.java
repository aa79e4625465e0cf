package com.garbenor.waiqing.ui.locus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.garbenor.core.R;
import com.garbenor.core.XApplication;
import com.garbenor.standin.FieldServers;
import com.garbenor.waiqing.FieldStaffLogin;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing.ui.a.web.WebUrlOverridePlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The analysis page's xbwq:// links to the native locus screens, which show what the server computed from the tracks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocusManagerTest {

	private FieldServers servers;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		servers = FieldServers.start(0, 0);
		long day = OffDutyStatisticTabActivity.dayStart(-2);
		// Li: located at 8:00, 8:30 and 11:00 two days ago, 2 km apart at the end
		servers.state.addLocation("102", 30.0, 104.0, 10, day + 8 * 3600, "");
		servers.state.addLocation("102", 30.0, 104.0, 10, day + 8 * 3600 + 1800, "");
		servers.state.addLocation("102", 30.018, 104.0, 10, day + 11 * 3600, "");
		FieldStaffLogin.allowScreenGroups();
		main = Robolectric.buildActivity(MainActivity.class, FieldStaffLogin.login(servers, "zhang", "123456")).setup().get();
	}

	@After
	public void tearDown() {
		servers.stop();
	}

	private <T extends android.app.Activity> T open(String url, Class<T> expected) {
		boolean routed = false;
		for (WebUrlOverridePlugin p : XApplication.getManagers(WebUrlOverridePlugin.class)) {
			routed |= p.onOverrideUrlLoading(main, url);
		}
		assertTrue(routed);
		Intent it = shadowOf(main).getNextStartedActivity();
		assertEquals(expected.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(expected, it).setup().get();
	}

	@Test
	public void offDutyStatisticsCountTheHoursWithoutALocation() throws Exception {
		OffDutyStatisticTabActivity tabs = open("xbwq://navigate.native.history_analyzee", OffDutyStatisticTabActivity.class);
		assertEquals(2, tabs.getPageCount());
		tabs.getTitleTabView(1).performClick();
		FieldStaffLogin.settle(URLUtils.LocusOffDutySummary);
		OffDutyStatisticTabActivity.SummaryPage history = (OffDutyStatisticTabActivity.SummaryPage) tabs.getActivity(1);
		String rows = FieldStaffLogin.rowTexts(history.getListView(), R.id.tvInfo);
		// Li: before 8:00, 8:30 to 11:00, after 11:00; Wang: the whole week
		assertTrue(rows, rows.startsWith("离岗3次"));
		assertTrue(rows, rows.contains("离岗1次，共" + 7 * 24 * 60 + "分钟"));
	}
}
