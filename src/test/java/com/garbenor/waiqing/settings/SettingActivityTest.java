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
import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing.activity.main.MoreActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.WQSession;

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

/** Settings: the user's name on its header and his department, the tutorials, from the server, and logging out. */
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
}
