package com.garbenor.locate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.garbenor.map.MyLocationMapTest;
import com.garbenor.standin.FieldServers;
import com.garbenor.standin.FieldState;
import com.garbenor.waiqing.FieldStaffLogin;
import com.garbenor.waiqing.OnePixelActivity;
import com.garbenor.waiqing.activity.main.MainActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * After sign-in the track service takes a GPS fix and uploads it; the stand-in server keeps it in the user's track.
 * While it runs, the screen going off brings up the one-pixel screen that keeps the app alive.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = MyLocationMapTest.GpsLocationClient.class,
		instrumentedPackages = "com.amap.api.location")
public class TrackUploadTest {

	private FieldServers servers;

	@After
	public void tearDown() {
		servers.stop();
	}

	@Test
	public void fixIsUploadedToTheTrack() throws Exception {
		servers = FieldServers.start(0, 0);
		FieldState.User zhang = servers.state.userByAccount("1", "zhang");
		zhang.locAgreed = true; // the user agreed to share the location earlier
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		FieldStaffLogin.allowScreenGroups();
		Robolectric.buildActivity(MainActivity.class, FieldStaffLogin.login(servers, "zhang", "123456")).setup();

		Intent start = null;
		for (int i = 0; i < 100 && start == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			start = shadowOf(app).getNextStartedService();
			if (start != null && !LocateService.class.getName().equals(start.getComponent().getClassName())) {
				start = null;
			}
		}
		assertNotNull(start);
		ServiceController<LocateService> track = Robolectric.buildService(LocateService.class, start).create().startCommand(0, 1);

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.5);
		fix.setLongitude(114.3);
		fix.setAccuracy(15);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		for (int i = 0; i < 200 && servers.state.tracks.isEmpty(); i++) {
			shadowOf(lm).simulateLocation(fix);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		FieldState.TrackPoint point = servers.state.tracks.get(0);
		assertEquals(zhang.uid, point.uid);
		assertEquals(30.5, point.lat, 1e-6);
		assertEquals(114.3, point.lng, 1e-6);
		assertEquals(15, point.acc, 1e-6);

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		Intent next;
		do {
			next = shadowOf(app).getNextStartedActivity();
		} while (next != null && !OnePixelActivity.class.getName().equals(next.getComponent().getClassName()));
		assertNotNull(next);
		track.destroy(); // and the service's end takes the keep-alive receiver away again
	}
}
