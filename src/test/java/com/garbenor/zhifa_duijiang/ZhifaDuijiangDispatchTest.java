package com.garbenor.zhifa_duijiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.duijiang.http.Group;
import com.garbenor.duijiang.nearby.ChoosePeopleHeadView;
import com.garbenor.duijiang.nearby.NearbyMapActivity;
import com.garbenor.duijiang.service.LiveService;
import com.garbenor.duijiang.uis.Activity_DuijiangDispatch;
import com.garbenor.duijiang_core.R;
import com.garbenor.map.MyLocationMapTest;
import com.garbenor.standin.FieldServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The leader dispatches the people around him: the talk service joins the dispatch, its screen opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = MyLocationMapTest.GpsLocationClient.class,
		instrumentedPackages = "com.amap.api.location")
public class ZhifaDuijiangDispatchTest {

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
	public void nearbyPeopleDispatchedOpenTheDispatchScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent live = ZhifaDuijiangPttTest.openAndLogin("zhang");
		final LiveService service = ZhifaDuijiangPttTest.bindService(live);
		ZhifaDuijiangActivity screen = Robolectric.buildActivity(ZhifaDuijiangActivity.class, live).setup().get();
		ZhifaDuijiangPttTest.startIMSystem();
		assertTrue(ZhifaDuijiangPttTest.waitFor(() -> service.isInRoom()));
		// Li Na stands 100 m away
		servers.state.addLocation("102", 30.5009, 114.3, 10, System.currentTimeMillis() / 1000, "");

		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		screen.findViewById(R.id.aroundperson).performClick();
		NearbyMapActivity map = Robolectric.buildActivity(NearbyMapActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.5);
		fix.setLongitude(114.3);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(fix);
		// the search ends and picks everyone within 500 m
		final ChoosePeopleHeadView head = find((ViewGroup) map.getWindow().getDecorView());
		assertTrue(ZhifaDuijiangPttTest.waitFor(() -> head.getVisibility() == View.VISIBLE));
		head.getTvTalk().performClick();

		Intent next = ZhifaDuijiangPttTest.nextStarted(map);
		assertEquals(Activity_DuijiangDispatch.class.getName(), next.getComponent().getClassName());
		Group sent = (Group) next.getSerializableExtra("data");
		assertEquals(2, sent.getUsers().size());
		assertFalse(next.getBooleanExtra("slave", true));
		// the talk service is haled into the dispatch group the server made
		assertTrue(ZhifaDuijiangPttTest.waitFor(() -> service.Haled && sent.equals(service.currentgduijiangroup)));
		assertTrue(servers.state.groups.get(sent.getId()).uids.contains("102"));
		Activity_DuijiangDispatch dispatch = Robolectric.buildActivity(Activity_DuijiangDispatch.class, next).setup().get();
		// the screen shows the dispatch group, the leader's back and stop buttons with it
		final View root = dispatch.getWindow().getDecorView();
		assertTrue(ZhifaDuijiangPttTest.waitFor(() -> hasText(root, sent.getName())));
		assertFalse(dispatch.isFinishing());
		assertEquals(View.VISIBLE, dispatch.getButtonBack().getVisibility());
		assertEquals(View.VISIBLE, dispatch.findViewById(R.id.stop).getVisibility());
	}

	static boolean hasText(View v, String text) {
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); ++i) {
				if (hasText(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static ChoosePeopleHeadView find(ViewGroup g) {
		for (int i = 0; i < g.getChildCount(); ++i) {
			View v = g.getChildAt(i);
			if (v instanceof ChoosePeopleHeadView) {
				return (ChoosePeopleHeadView) v;
			}
			if (v instanceof ViewGroup && find((ViewGroup) v) != null) {
				return find((ViewGroup) v);
			}
		}
		return null;
	}
}
