package com.garbenor.waiqing.ui.analyze;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.TabHost;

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

/** A company with business analysis: after sign-in the main screen has its tab, and the tab opens its page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BusinessAnalysisManagerTest {

	private FieldServers servers;

	@Before
	public void setUp() throws Exception {
		servers = FieldServers.start(0, 0);
	}

	@After
	public void tearDown() {
		servers.stop();
	}

	/** Signs in to a company with business analysis and taps the Analysis tab. */
	public static BusinessAnalysisActivity openTab(FieldServers servers, String account) throws Exception {
		servers.state.companies.get("1").business = true;
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				FieldStaffLogin.login(servers, account, "123456")).setup().get();
		TabHost host = (TabHost) main.findViewById(android.R.id.tabhost);
		TabHost.TabSpec tab = shadowOf(host).getSpecByTag(BusinessAnalysisActivity.class.getName());
		assertNotNull(tab);
		// Robolectric's TabHost keeps the tabs without starting their screens: the tab's screen is started from its intent
		return Robolectric.buildActivity(BusinessAnalysisActivity.class, shadowOf(tab).getContentAsIntent()).setup().get();
	}

	@Test
	public void companyWithAnalysisGetsTheTab() throws Exception {
		assertNotNull(openTab(servers, "li").getWebView());
	}
}
