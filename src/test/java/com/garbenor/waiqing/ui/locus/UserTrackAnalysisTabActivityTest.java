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

/** The mileage and track links of the analysis page: today's kilometres and points from the server's tracks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserTrackAnalysisTabActivityTest {

	private FieldServers servers;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		servers = FieldServers.start(0, 0);
		long start = OffDutyStatisticTabActivity.dayStart(0), now = System.currentTimeMillis() / 1000;
		// Li today: three points, the last 0.018 degrees (2 km) north
		servers.state.addLocation("102", 30.0, 104.0, 10, start, "");
		servers.state.addLocation("102", 30.0, 104.0, 10, (start + now) / 2, "");
		servers.state.addLocation("102", 30.018, 104.0, 10, now, "");
		FieldStaffLogin.allowScreenGroups();
		main = Robolectric.buildActivity(MainActivity.class, FieldStaffLogin.login(servers, "zhang", "123456")).setup().get();
	}

	@After
	public void tearDown() {
		servers.stop();
	}

	private UserTrackAnalysisTabActivity open(String url) {
		for (WebUrlOverridePlugin p : XApplication.getManagers(WebUrlOverridePlugin.class)) {
			p.onOverrideUrlLoading(main, url);
		}
		Intent it = shadowOf(main).getNextStartedActivity();
		assertEquals(UserTrackAnalysisTabActivity.class.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(UserTrackAnalysisTabActivity.class, it).setup().get();
	}

	private String rows(UserTrackAnalysisTabActivity tabs) throws Exception {
		FieldStaffLogin.settle(URLUtils.LocusTrackAnalysis);
		UserTrackAnalysisTabActivity.AnalysisPage page = (UserTrackAnalysisTabActivity.AnalysisPage) tabs.getCurrentActivity();
		return FieldStaffLogin.rowTexts(page.getListView(), R.id.tvInfo);
	}

	@Test
	public void mileageAndTrackLinksOpenTheirTabs() throws Exception {
		UserTrackAnalysisTabActivity tabs = open("xbwq://navigate.native.mileage");
		assertEquals(0, tabs.getCurrentPos());
		String mileage = rows(tabs);
		// zhang himself, then li; wang has not moved
		assertTrue(mileage, mileage.startsWith("0.0 km\n2.0 km\n0.0 km"));

		tabs = open("xbwq://navigate.native.track");
		assertEquals(1, tabs.getCurrentPos());
		assertTrue(rows(tabs).contains("3个点"));
	}
}
