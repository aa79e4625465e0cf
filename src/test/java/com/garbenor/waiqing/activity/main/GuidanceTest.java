package com.garbenor.waiqing.activity.main;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.garbenor.standin.FieldServers;
import com.garbenor.waiqing.FieldStaffLogin;
import com.garbenor.waiqing.Guidance;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The main screen fetches the company's start image; the next splash reads it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GuidanceTest {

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
	public void mainScreenKeepsTheCompanysStartImage() throws Exception {
		servers.state.companies.get("1").startImage = "http://127.0.0.1/files/start.png";
		Robolectric.buildActivity(MainActivity.class, FieldStaffLogin.login(servers, "li", "123456")).setup();
		FieldStaffLogin.settle("/index/guidance");
		assertEquals("http://127.0.0.1/files/start.png", Guidance.read().start);
	}
}
