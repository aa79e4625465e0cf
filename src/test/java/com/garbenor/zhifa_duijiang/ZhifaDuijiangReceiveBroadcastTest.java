package com.garbenor.zhifa_duijiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.garbenor.duijiang.uis.broadcast.ReceiveBroadCastActivity;
import com.garbenor.duijiang_core.R;
import com.garbenor.standin.FieldServers;
import com.garbenor.standin.FieldState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A member signing in while the leader broadcasts to his group is taken to the receive screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZhifaDuijiangReceiveBroadcastTest {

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
	public void runningBroadcastOpensTheReceiveScreen() throws Exception {
		// the leader broadcasts to the patrol group (as the stand-in's broadcast start records it)
		FieldState.Broadcast b = new FieldState.Broadcast();
		b.id = servers.state.nextId();
		b.uid = "101";
		b.groupIds.add(servers.state.groupsOf("101").get(0).id);
		b.start = System.currentTimeMillis() / 1000;
		servers.state.broadcasts.put(b.id, b);

		Intent live = ZhifaDuijiangPttTest.openAndLogin("li");
		ZhifaDuijiangPttTest.bindService(live);
		ZhifaDuijiangActivity screen = Robolectric.buildActivity(ZhifaDuijiangActivity.class, live).setup().get();
		ZhifaDuijiangPttTest.startIMSystem();
		Intent[] next = new Intent[1];
		assertTrue(ZhifaDuijiangPttTest.waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null
				&& next[0].getComponent() != null
				&& ReceiveBroadCastActivity.class.getName().equals(next[0].getComponent().getClassName())));
		ReceiveBroadCastActivity receive = Robolectric.buildActivity(ReceiveBroadCastActivity.class, next[0]).setup().get();
		ZhifaDuijiangPttTest.waitFor(() -> false);
		// the broadcasting leader's button is in the row
		ViewGroup row = (ViewGroup) ((ViewGroup) receive.findViewById(R.id.screen)).getChildAt(0);
		assertTrue(row.getChildCount() > 0);
		assertNotNull(receive.findViewById(R.id.voiceratelight));
	}
}
