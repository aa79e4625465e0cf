package com.garbenor.zhifa_duijiang;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.garbenor.standin.FieldServers;
import com.garbenor.zhifa_duijiang.base.ZhifaDuijiangLoginActivity;
import com.tencent.qcloud.suixinbo.QavsdkApplication;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The user leaves the walkie-talkie's login screen at once: nothing opens after he has gone. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZhifaDuijiangLoginLeftTest {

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
	public void loginScreenLeftAtOnceOpensNothingLater() throws Exception {
		Intent loginIntent = ZhifaDuijiangPttTest.nextStarted(ZhifaDuijiangPttTest.openPtt(null).get());
		if (loginIntent == null) {
			loginIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		// a uid kept from an earlier session sends the login screen on to the intercom screen after 2 s
		QavsdkApplication.setUid("101");
		ActivityController<ZhifaDuijiangLoginActivity> login = Robolectric.buildActivity(ZhifaDuijiangLoginActivity.class, loginIntent).setup();
		// the user backs out at once
		login.pause().stop().destroy();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertNull(shadowOf(login.get()).getNextStartedActivity());
	}
}
