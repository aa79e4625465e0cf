package com.garbenor.waiqing.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.garbenor.standin.FieldServers;
import com.garbenor.core.R;
import com.garbenor.waiqing.FieldStaffLogin;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.main.MainActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The field-staff start: splash, guide, login against the stand-in server, main tabs with the Work tab's function grid. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StartActivityTest {

	private FieldServers servers;

	@Before
	public void setUp() throws Exception {
		servers = FieldServers.start(0, 0);
		System.setProperty(URLUtils.SERVER_SETTING, "http://127.0.0.1:" + servers.http.getPort());
	}

	@After
	public void tearDown() {
		servers.stop();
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
		ListView grid = (ListView) FieldStaffLogin.workTab(main).findViewById(R.id.lv);
		assertEquals(1, grid.getAdapter().getCount()); // the login's two functions, three to a row
	}
}
