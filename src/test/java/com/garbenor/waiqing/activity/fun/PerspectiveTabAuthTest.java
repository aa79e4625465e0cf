package com.garbenor.waiqing.activity.fun;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ActivityInfo;

import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.a.WQSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A function screen that asks for the user's rights first: a leader may see his own and his subordinates' records. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ListFilterTest.NoSdkSandbox.class)
public class PerspectiveTabAuthTest {

	/** A function's launcher screen of the kind whose isGetAuth is true. */
	public static class AuthTab extends PerspectiveTabActivity {
		@Override
		public boolean isGetAuth() {
			return true;
		}
	}

	private WQSession session;

	@Before
	public void setUp() throws Exception {
		session = WQSession.login("zhang");
		FunctionManager.registerFunctionConfiguration(new FunctionConfiguration("offline")
				.setListActivityClass(ListFilterTest.Host.class).setFunLauncherActivityClass(AuthTab.class));
	}

	@After
	public void tearDown() {
		session.stop();
	}

	@Test
	public void leaderGetsBothViewTypes() throws Exception {
		ListFilterTest.Host host = Robolectric.buildActivity(ListFilterTest.Host.class).setup().get();
		ActivityInfo info = new ActivityInfo();
		info.name = ListFilterTest.Host.class.getName();
		info.packageName = host.getPackageName();
		shadowOf(host.getPackageManager()).addOrUpdateActivity(info);
		FunUtils.launchFunctionActivity(host, "offline");
		AuthTab tab = Robolectric.buildActivity(AuthTab.class, shadowOf(host).getNextStartedActivity()).setup().get();
		WQSession.settle(WQEventCode.HTTP_GetAuth);
		assertEquals(ViewTypeUtils.VIEW_TYPE_MY | ViewTypeUtils.VIEW_TYPE_SUB, tab.getViewType());
		// the list screen is started again and takes the view type along
		assertEquals(tab.getViewType(), tab.getCurrentActivity().getIntent().getBundleExtra("transfer").getInt("view_type"));
	}
}
