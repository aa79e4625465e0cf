package com.garbenor.zhifa_duijiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;

import com.garbenor.standin.FieldServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The host opens the walkie-talkie with its user's weak code: signed in without the login form. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZhifaDuijiangWeakCodeTest {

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
	public void hostWeakCodeOpensTheIntercomScreen() throws Exception {
		servers.state.weakCodes.put("wc-1", "101");
		Intent live = ZhifaDuijiangPttTest.nextStarted(ZhifaDuijiangPttTest.openPtt("wc-1").get());
		assertNotNull(live);
		assertEquals(ZhifaDuijiangActivity.class.getName(), live.getComponent().getClassName());
	}
}
