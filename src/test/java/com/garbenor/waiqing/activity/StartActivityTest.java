package com.garbenor.waiqing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.garbenor.app.AppConflictActivity;
import com.garbenor.im.IMSystem;
import com.garbenor.im.ui.ChatMessagePlugin;
import com.garbenor.standin.FieldServers;
import com.garbenor.core.R;
import com.garbenor.waiqing.FieldStaffLogin;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.zhifa_duijiang.ZhifaDuijiangConflictTest;

import java.time.Duration;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The field-staff start: splash, guide, login against the stand-in server, main tabs with the Work tab's function grid;
 * a sign-in of the same account from another phone leaves only the login screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // IMKernel keeps the first test's application (and its stored login) for the process
public class StartActivityTest {

	/** The app takes the server address once per process (URLUtils), so every test reuses the first port. */
	private static int httpPort;

	private FieldServers servers;
	private XMPPConnection other;

	@Before
	public void setUp() throws Exception {
		servers = FieldServers.start(httpPort, 0);
		httpPort = servers.http.getPort();
		System.setProperty(URLUtils.SERVER_SETTING, "http://127.0.0.1:" + servers.http.getPort());
	}

	@After
	public void tearDown() {
		servers.stop();
		if (other != null) {
			other.disconnect();
		}
	}

	private Intent next(Activity a) {
		ShadowLooper.idleMainLooper(StartActivity.RemainTime, java.util.concurrent.TimeUnit.MILLISECONDS);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void splashGuideLoginMain() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		WQApplication.Init(app);
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent guide = next(start);
		assertEquals(Guide2Activity.class.getName(), guide.getComponent().getClassName());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.etCompany)).setText("1");
		((EditText) login.findViewById(R.id.etAccount)).setText("zhang");
		((EditText) login.findViewById(R.id.etPwd)).setText("123456");
		login.findViewById(R.id.btnLogin).performClick();
		Intent main = null;
		for (int i = 0; i < 100 && main == null; ++i) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			main = shadowOf(login).getNextStartedActivity();
		}
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		ListView grid = FieldStaffLogin.workTab(main).findViewById(R.id.lv);
		assertEquals(1, grid.getAdapter().getCount()); // the login's two functions, three to a row
	}

	@Test
	public void signInFromAnotherPhoneLeavesOnlyTheLoginScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		WQApplication.Init(app);
		assertEquals(Guide2Activity.class.getName(), next(Robolectric.buildActivity(StartActivity.class).setup().get())
				.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, FieldStaffLogin.login(servers, "zhang", "123456")).setup().get();
		Intent im = shadowOf(app).getNextStartedService();
		while (!IMSystem.class.getName().equals(im.getComponent().getClassName())) {
			im = shadowOf(app).getNextStartedService();
		}
		Robolectric.buildService(IMSystem.class, im).create().startCommand(0, 1);
		for (int i = 0; i < 100 && !ChatMessagePlugin.isConnected(); i++) {
			FieldStaffLogin.settle();
			Thread.sleep(50);
		}

		other = FieldStaffLogin.imLogin(servers, "101");
		Intent conflict = null;
		for (int i = 0; i < 100 && conflict == null; i++) {
			Thread.sleep(50);
			FieldStaffLogin.settle();
			conflict = ZhifaDuijiangConflictTest.started(AppConflictActivity.class.getName());
		}
		Robolectric.buildActivity(AppConflictActivity.class, conflict).setup();
		FieldStaffLogin.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE), "确定");
		FieldStaffLogin.settle();
		Intent login = ZhifaDuijiangConflictTest.started(LoginActivity.class.getName());
		Robolectric.buildActivity(LoginActivity.class, login).setup();
		assertTrue(main.isFinishing());

		// the next start asks for a login: its guide's 开始使用 opens the login screen, not the main screen
		Robolectric.buildActivity(StartActivity.class).setup();
		ShadowLooper.idleMainLooper(StartActivity.RemainTime, java.util.concurrent.TimeUnit.MILLISECONDS);
		Guide2Activity guide = Robolectric.buildActivity(Guide2Activity.class,
				ZhifaDuijiangConflictTest.started(Guide2Activity.class.getName())).setup().get();
		FieldStaffLogin.tap(guide.findViewById(R.id.btnStart), "开始使用");
		assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}
}
