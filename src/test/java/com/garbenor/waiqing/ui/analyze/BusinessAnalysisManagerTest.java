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

/** A company with business analysis: after sign-in the main screen has its tab. */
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

	@Test
	public void companyWithAnalysisGetsTheTab() throws Exception {
		servers.state.companies.get("1").business = true;
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				FieldStaffLogin.login(servers, "li", "123456")).setup().get();
		TabHost host = (TabHost) main.findViewById(android.R.id.tabhost);
		assertNotNull(shadowOf(host).getSpecByTag(BusinessAnalysisActivity.class.getName()));
	}
}
