package com.garbenor.zhifa_duijiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.garbenor.duijiang.nearby.NearbyMapActivity;
import com.garbenor.duijiang_core.R;
import com.garbenor.standin.FieldServers;
import com.tencent.qcloud.suixinbo.QavsdkApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** "People around me" opened from the intercom screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZhifaDuijiangNearbyTest {

	private FieldServers servers;

	@Before
	public void setUp() throws Exception {
		servers = ZhifaDuijiangPttTest.start();
	}

	@After
	public void tearDown() {
		servers.stop();
	}

	@Test
	public void peopleAroundMeOpensWithItsMap() throws Exception {
		Intent live = ZhifaDuijiangPttTest.openAndLogin("zhang");
		ZhifaDuijiangPttTest.bindService(live);
		ZhifaDuijiangActivity screen = Robolectric.buildActivity(ZhifaDuijiangActivity.class, live).setup().get();
		ZhifaDuijiangPttTest.startIMSystem();
		// the group leader's right to manage groups came with the login
		assertTrue(ZhifaDuijiangPttTest.waitFor(() -> QavsdkApplication.isCanCreateGroup()));
		screen.findViewById(R.id.aroundperson).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(NearbyMapActivity.class.getName(), next.getComponent().getClassName());
		NearbyMapActivity map = Robolectric.buildActivity(NearbyMapActivity.class, next).setup().get();
		// the map was put into its container
		assertTrue(((ViewGroup) map.findViewById(R.id.map)).getChildCount() > 0);
	}
}
