package com.garbenor.zhifa_duijiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.garbenor.duijiang.service.LiveService;
import com.garbenor.duijiang.uis.Activity_DuijiangDispatch;
import com.garbenor.duijiang_core.R;
import com.garbenor.standin.FieldHttpServerTest;
import com.garbenor.standin.FieldServers;
import com.garbenor.standin.FieldState;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A colleague dispatched while signed out is held in the dispatch when he signs in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZhifaDuijiangDispatchedSignInTest {

	private FieldServers servers;

	@Before
	public void setUp() throws Exception {
		servers = ZhifaDuijiangPttTest.startWithIntercom();
	}

	@After
	public void tearDown() {
		servers.stop();
	}

	@Test
	public void aColleagueDispatchedWhileSignedOutIsInTheDispatchAtSignIn() throws Exception {
		// on his own phone Zhang Wei dispatches Li Na, who is signed out
		String token = new JSONObject(FieldHttpServerTest.post(servers, "/index/login", "com_id", "1", "account", "zhang", "pwd",
				FieldState.md5("123456"))).getString("ses_token");
		final JSONObject made = new JSONObject(FieldHttpServerTest.post(servers, "/api/intercom/nearby/edit", "ses_token", token, "uids", "102"));

		Intent live = ZhifaDuijiangPttTest.openAndLogin("li");
		final LiveService service = ZhifaDuijiangPttTest.bindService(live);
		ZhifaDuijiangActivity screen = Robolectric.buildActivity(ZhifaDuijiangActivity.class, live).setup().get();
		ZhifaDuijiangPttTest.startIMSystem();
		// her talk service enters the dispatch first, held in it
		assertTrue(ZhifaDuijiangPttTest.waitFor(() -> service.Haled && service.isInRoom()
				&& made.getString("id").equals(service.currentgduijiangroup.getId())));
		// the intercom screen opens the dispatch screen on it, without the controls that leave it
		Intent next = ZhifaDuijiangPttTest.nextStarted(screen);
		assertEquals(Activity_DuijiangDispatch.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("slave", false));
		Activity_DuijiangDispatch dispatch = Robolectric.buildActivity(Activity_DuijiangDispatch.class, next).setup().get();
		final View root = dispatch.getWindow().getDecorView();
		assertTrue(ZhifaDuijiangPttTest.waitFor(() -> ZhifaDuijiangDispatchTest.hasText(root, made.getString("name"))));
		assertEquals(View.GONE, dispatch.findViewById(R.id.stop).getVisibility());
	}
}
