package com.garbenor.waiqing.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TabHost;

import com.garbenor.core.R;
import com.garbenor.locate.UnusualUploadService;
import com.garbenor.waiqing.FieldStaffLogin;
import com.garbenor.waiqing.URLUtils;

import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.LoginActivity;
import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing.activity.main.MoreActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.WQSession;
import com.garbenor.zhifa_duijiang.ZhifaDuijiangConflictTest;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings: the user's name on its header and his department, the tutorials, from the server, and logging out to the login screen alone. */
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

	@Test
	public void tutorialsComeFromTheServer() throws Exception {
		session.servers.state.tutorials.add(Collections.<String, Object>singletonMap("title", "Keep the app running"));
		SettingActivity settings = Robolectric.buildActivity(MoreActivity.class).setup().get();
		ListView lv = settings.getListView();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			if (o instanceof InfoItemAdapter.InfoItem && ((InfoItemAdapter.InfoItem) o).equalTextId(R.string.setting_tutorial)) {
				lv.performItemClick(null, i, i);
			}
		}
		Intent it = shadowOf(settings).getNextStartedActivity();
		TutorialTabActivity tabs = Robolectric.buildActivity(TutorialTabActivity.class, it).setup().get();
		WQSession.settle(URLUtils.GetSafetyPackages);
		TabHost host = (TabHost) tabs.findViewById(android.R.id.tabhost);
		Intent tab = shadowOf(shadowOf(host).getSpecByTag(TutorialListActivity.class.getName())).getContentAsIntent();
		TutorialListActivity list = Robolectric.buildActivity(TutorialListActivity.class, tab).setup().get();
		assertEquals("Keep the app running\n", FieldStaffLogin.rowTexts(list.getListView(), R.id.tv_title));
	}

	@Test
	public void loggingOutStopsTheDeviceEventUpload() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// the Work tab starts locating, which brings in the recorder of device events
		FieldStaffLogin.workTab(new Intent(app, MainActivity.class));
		SettingActivity settings = Robolectric.buildActivity(MoreActivity.class).setup().get();
		ListView lv = settings.getListView();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if ("LoginOut".equals(lv.getAdapter().getItem(i))) {
				lv.performItemClick(null, i, i);
			}
		}
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		boolean stopped = false;
		for (int i = 0; i < 300 && !stopped; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			for (Intent it; (it = shadowOf(app).getNextStoppedService()) != null; ) {
				stopped |= new ComponentName(app, UnusualUploadService.class).equals(it.getComponent());
			}
		}
		assertTrue(stopped);
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void loggingOutLeavesOnlyTheLoginScreen() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabHost host = (TabHost) main.findViewById(android.R.id.tabhost);
		SettingActivity settings = Robolectric.buildActivity(MoreActivity.class,
				shadowOf(shadowOf(host).getSpecByTag(MoreActivity.class.getName())).getContentAsIntent()).setup().get();
		FieldStaffLogin.tapRow(settings.getListView(), "退出登录");
		FieldStaffLogin.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE), "确定");
		Intent login = null;
		for (int i = 0; i < 100 && login == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			login = ZhifaDuijiangConflictTest.started(LoginActivity.class.getName());
		}
		Robolectric.buildActivity(LoginActivity.class, login).setup();
		assertTrue(main.isFinishing());
	}
}
