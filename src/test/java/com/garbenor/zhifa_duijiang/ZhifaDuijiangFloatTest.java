package com.garbenor.zhifa_duijiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.duijiang.http.DuijiangURLUtils;
import com.garbenor.duijiang.http.Group;
import com.garbenor.duijiang.service.LiveService;
import com.garbenor.duijiang.uis.Activity_Set;
import com.garbenor.duijiang.uis.floatview.CanTouchImageView;
import com.garbenor.duijiang_core.R;
import com.garbenor.standin.FieldServers;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The float ball, switched on in the settings for a group, shown once the app goes to the background. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZhifaDuijiangFloatTest {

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
	public void floatBallShowsTheChosenGroupInTheBackground() throws Exception {
		List<ActivityController<?>> covered = new ArrayList<ActivityController<?>>();
		Intent live = ZhifaDuijiangPttTest.openAndLogin("zhang", covered);
		final LiveService service = ZhifaDuijiangPttTest.bindService(live);
		ActivityController<ZhifaDuijiangActivity> main = Robolectric.buildActivity(ZhifaDuijiangActivity.class, live).setup();
		// the screens the intercom screen covers stop, the finished ones go
		for (ActivityController<?> c : covered) {
			c.pause().stop();
			if (c.get().isFinishing()) {
				c.destroy();
			}
		}
		ZhifaDuijiangPttTest.startIMSystem();
		assertTrue(ZhifaDuijiangPttTest.waitFor(() -> service.isInRoom()));
		// the float list the login asked the server for has come back
		assertTrue(ZhifaDuijiangPttTest.waitFor(() -> !AndroidEventManager.getInstance().hasEventRunning(DuijiangURLUtils.SetBall)));
		// the user lets the app draw over others
		ShadowSettings.setCanDrawOverlays(true);

		// the more menu's settings item (before pack-up), its float switch, then the group's
		ZhifaDuijiangActivity screen = main.get();
		screen.findViewById(R.id.ivmore).performClick();
		ViewGroup menu = screen.findViewById(R.id.llmore);
		menu.getChildAt(menu.getChildCount() - 2).performClick();
		Intent setIntent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Activity_Set.class.getName(), setIntent.getComponent().getClassName());
		ActivityController<Activity_Set> setScreen = Robolectric.buildActivity(Activity_Set.class, setIntent).setup();
		Activity_Set set = setScreen.get();
		ZhifaDuijiangPttTest.tap(set.findViewById(R.id.btSwitch));
		ListView groups = set.findViewById(R.id.listv);
		assertTrue(ZhifaDuijiangPttTest.waitFor(() -> groups.getChildCount() > 0));
		final Group group = (Group) groups.getAdapter().getItem(0);
		ZhifaDuijiangPttTest.tap(groups.getChildAt(0).findViewById(R.id.btSwitch));
		// the choice reached the server; while the app is in front no ball is shown
		assertTrue(ZhifaDuijiangPttTest.waitFor(() -> servers.state.users.get("101").ballGroups.contains(group.getId())));
		final List<CanTouchImageView> shown = new ArrayList<CanTouchImageView>();
		assertFalse(ballShows(shown));

		// back to the intercom screen, then home
		setScreen.pause().stop().destroy();
		main.pause().stop();
		assertTrue(ZhifaDuijiangPttTest.waitFor(() -> ballShows(shown)));
		assertEquals(group.getId(), ((Group) shown.get(0).getTag()).getId());
	}

	/** The group icons of the ball windows added to the window manager. */
	private static boolean ballShows(List<CanTouchImageView> shown) {
		ShadowWindowManagerImpl wm = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
		for (View v : wm.getViews()) {
			if (((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
				collect(v, shown);
			}
		}
		return !shown.isEmpty();
	}

	private static void collect(View v, List<CanTouchImageView> out) {
		if (v instanceof CanTouchImageView && v.getVisibility() == View.VISIBLE && v.getTag() != null) {
			out.add((CanTouchImageView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); ++i) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
