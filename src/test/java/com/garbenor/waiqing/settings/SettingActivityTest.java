package com.garbenor.waiqing.settings;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.main.MoreActivity;
import com.garbenor.waiqing.ui.a.WQSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Settings: the user's name on its header and his department, from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingActivityTest {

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
	public void headerShowsTheUsersNameAndDepartment() throws Exception {
		WQSession.settle(WQEventCode.HTTP_GetUserDetail);
		SettingActivity settings = Robolectric.buildActivity(MoreActivity.class).setup().get();
		WQSession.settle(WQEventCode.HTTP_GetUserDetail);
		assertEquals("Li Na", settings.mTextViewName.getText().toString());
		assertEquals("Patrol team", settings.mTextViewOccupation.getText().toString());
	}
}
