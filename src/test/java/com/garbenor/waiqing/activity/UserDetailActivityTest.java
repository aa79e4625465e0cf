package com.garbenor.waiqing.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.ui.a.WQSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A colleague's profile: the screen asks the server for the user and shows his name and department. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserDetailActivityTest {

	private WQSession session;

	@Before
	public void setUp() throws Exception {
		session = WQSession.login("li");
	}

	@After
	public void tearDown() {
		session.stop();
	}

	@Test
	public void showsTheServersUser() throws Exception {
		session.servers.state.users.get("101").name = "Zhang Wei (lead)";
		Intent it = new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity.class).putExtra("id", "101");
		UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class, it).setup().get();
		WQSession.settle(WQEventCode.HTTP_GetUserDetail);
		assertEquals("Zhang Wei (lead)", detail.mTextViewName.getText().toString());
	}
}
