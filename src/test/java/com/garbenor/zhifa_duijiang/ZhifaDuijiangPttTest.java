package com.garbenor.zhifa_duijiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.garbenor.duijiang.service.LiveService;
import com.garbenor.duijiang_core.R;
import com.garbenor.sdk.app.HostWrapper;
import com.garbenor.standin.FieldServers;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.zhifa_duijiang.base.ZhifaDuijiangLoginActivity;
import com.garbenor.zhifa_duijiang.im.ZhifaDuijiangIMSystem;
import com.garbenor.zhifa_duijiang.base.ZhifaDuijiangStartActivity;

import java.util.ArrayList;
import java.util.List;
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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

/** The walkie-talkie opened by the host: start, login against the stand-in servers, the intercom screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZhifaDuijiangPttTest {

	private FieldServers servers;

	@Before
	public void setUp() throws Exception {
		servers = start();
	}

	/** The stand-ins on free ports, every field-work address pointed at them. */
	static FieldServers start() throws Exception {
		// frames come only when the test moves the clock: the screen's spinners animate for ever
		ShadowChoreographer.setPaused(true);
		FieldServers servers = FieldServers.start(0, 0);
		System.setProperty(URLUtils.SERVER_SETTING, "http://127.0.0.1:" + servers.http.getPort());
		return servers;
	}

	/** As start, the company having bought the intercom function (set by the test alone). */
	static FieldServers startWithIntercom() throws Exception {
		FieldServers servers = start();
		servers.state.companies.get("1").modules.add("1");
		return servers;
	}

	@After
	public void tearDown() {
		servers.stop();
	}

	/** Runs the main looper until the activity starts another one (requests run on background threads). */
	static Intent nextStarted(Activity a) throws InterruptedException {
		Intent next = null;
		for (int i = 0; i < 100 && next == null; ++i) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
			next = shadowOf(a).getNextStartedActivity();
		}
		return next;
	}

	/** Host start and openPtt with the host's code; returns the walkie-talkie's start screen. */
	public static ActivityController<ZhifaDuijiangStartActivity> openPtt(String code) {
		Application app = RuntimeEnvironment.getApplication();
		// the device's microphone is granted to the app
		shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
		AMapLocationClient.updatePrivacyShow(app, true, true);
		AMapLocationClient.updatePrivacyAgree(app, true);
		HostWrapper.init(app, true);
		HostWrapper.getInstance().openPtt(code);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(ZhifaDuijiangStartActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(ZhifaDuijiangStartActivity.class, started).setup();
	}

	/** Host start, openPtt, the login form; returns the intercom screen's intent. */
	static Intent openAndLogin(String account) throws Exception {
		return openAndLogin(account, new ArrayList<ActivityController<?>>());
	}

	/** As openAndLogin, handing back the start and login screens, which the intercom screen covers. */
	static Intent openAndLogin(String account, List<ActivityController<?>> screens) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<ZhifaDuijiangStartActivity> start = openPtt(null);
		Intent loginIntent = nextStarted(start.get());
		if (loginIntent == null) {
			loginIntent = shadowOf(app).getNextStartedActivity();
		}
		assertEquals(ZhifaDuijiangLoginActivity.class.getName(), loginIntent.getComponent().getClassName());
		ActivityController<ZhifaDuijiangLoginActivity> loginScreen = Robolectric.buildActivity(ZhifaDuijiangLoginActivity.class, loginIntent).setup();
		Activity login = loginScreen.get();
		// the form is usable 2 s after the screen opens
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		((EditText) login.findViewById(R.id.etCompany)).setText("demo");
		((EditText) login.findViewById(R.id.etAccount)).setText(account);
		((EditText) login.findViewById(R.id.etPwd)).setText("123456");
		tap(login.findViewById(R.id.btnLogin));
		Intent live = nextStarted(login);
		assertNotNull(live);
		assertEquals(ZhifaDuijiangActivity.class.getName(), live.getComponent().getClassName());
		screens.add(start);
		screens.add(loginScreen);
		return live;
	}

	/** The talk service the login started, bound as the system would, and the intercom screen. */
	static LiveService bindService(Intent live) {
		Application app = RuntimeEnvironment.getApplication();
		Intent si = new Intent(app, LiveService.class);
		LiveService service = Robolectric.buildService(LiveService.class, si).create().startCommand(0, 1).get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LiveService.class),
				service.onBind(si));
		return service;
	}

	/** Runs the IM service the talk login started, as the system would. */
	static void startIMSystem() {
		Application app = RuntimeEnvironment.getApplication();
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			if (ZhifaDuijiangIMSystem.class.getName().equals(i.getComponent().getClassName())) {
				Robolectric.buildService(ZhifaDuijiangIMSystem.class, i).create().startCommand(0, 1);
				return;
			}
		}
		throw new AssertionError("no IM service started");
	}

	/** The user taps what he sees: a control on screen, with a size and words or a picture. */
	public static void tap(View control) {
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		assertTrue(control + " shown", control.isShown() && control.getWidth() > 0 && control.getHeight() > 0);
		assertTrue(control + " shows words or a picture", control instanceof TextView ? ((TextView) control).getText().length() > 0
				: control instanceof ImageView && ((ImageView) control).getDrawable() != null);
		control.performClick();
	}

	static boolean waitFor(java.util.concurrent.Callable<Boolean> c) throws Exception {
		return waitFor(c, 200);
	}

	static boolean waitFor(java.util.concurrent.Callable<Boolean> c, int tries) throws Exception {
		for (int i = 0; i < tries; ++i) {
			if (c.call()) {
				return true;
			}
			Thread.sleep(50);
			// a pending frame's barrier holds plain messages until the clock moves: move it as far as real time
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
		return false;
	}

	@Test
	public void openLoginIntercomScreenTalkSessionAndGroups() throws Exception {
		Intent live = openAndLogin("zhang");
		final LiveService service = bindService(live);
		ZhifaDuijiangActivity screen = Robolectric.buildActivity(ZhifaDuijiangActivity.class, live).setup().get();
		assertFalse(screen.isFinishing());
		startIMSystem();
		// the talk session logged in to the XMPP stand-in with the key the login handed out
		assertTrue(waitFor(() -> servers.state.online.contains("101")));
		assertTrue(waitFor(() -> service.contextPrepared()));
		// the group list reached the talk service
		assertTrue(waitFor(() -> !service.getGrouplist().isEmpty()));
		assertEquals("Patrol", service.getGrouplist().get(0).getName());
		// the company has not bought the intercom function (module "1"): no room is entered
		assertFalse(service.isInRoom());
	}
}
