package com.garbenor.waiqing.ui.experience;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.ui.a.WQSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Map;

/** The time spent in a function's screen goes up to the server once the screen is left. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FunTimeManagerTest {

	public static class FunScreen extends BaseActivity {
	}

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
	public void timeInAFunctionReachesTheServer() throws Exception {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), FunScreen.class).putExtra("fun_id", "approval");
		ActivityController<FunScreen> screen = Robolectric.buildActivity(FunScreen.class, it).setup();
		screen.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		boolean sent = false;
		for (int i = 0; i < 100 && !sent; i++) {
			Thread.sleep(50);
			for (Map<String, Object> e : session.servers.state.events) {
				sent |= "funtime".equals(e.get("kind")) && String.valueOf(e.get("data")).contains("approval");
			}
		}
		assertTrue(sent);
	}
}
