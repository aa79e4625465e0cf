package com.garbenor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.garbenor.core.module.HttpLoginListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** An HTTP login answer makes its user the logged-in user before the login listeners hear of it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpLoginStateTest {

	@Before
	public void setUp() {
		new XApplication(RuntimeEnvironment.getApplication()).init(RuntimeEnvironment.getApplication());
		XApplication.Logout();
	}

	@Test
	public void loginAnswerSetsTheLocalUser() throws Exception {
		final List<Boolean> loggedInWhenTold = new ArrayList<Boolean>();
		HttpLoginListener l = new HttpLoginListener() {
			@Override
			public void onHttpLogined(Event event, JSONObject json) {
				loggedInWhenTold.add(XApplication.IsLogined());
			}
		};
		XApplication.addManager(l);
		try {
			assertFalse(XApplication.IsLogined());
			XApplication.getInstance().notifyHttpLogin(new Event("login", "zhang", "pwd"), new JSONObject("{\"uid\":\"101\"}"));
			assertTrue(XApplication.IsLogined());
			assertEquals("101", XApplication.GetLocalUser());
			assertEquals(1, loggedInWhenTold.size());
			assertTrue(loggedInWhenTold.get(0));

			XApplication.Logout();
			// an answer without uid: the account the login was asked with
			XApplication.getInstance().notifyHttpLogin(new Event("login", "li", "pwd"), new JSONObject());
			assertEquals("li", XApplication.GetLocalUser());
		} finally {
			XApplication.removeManager(l);
		}
	}
}
