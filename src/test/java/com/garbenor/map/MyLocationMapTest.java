package com.garbenor.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.garbenor.core.XApplication;
import com.garbenor.map.impl.gd.GDMapCreator;
import com.garbenor.waiqing.activity.fun.SimpleFunLocationActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** A map screen that locates: the device's fix is shown as the own-location dot and circle. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = MyLocationMapTest.GpsLocationClient.class,
		instrumentedPackages = "com.amap.api.location")
public class MyLocationMapTest {

	/** AMap's location client locates through its cloud, which is not here: it passes on the device's GPS fixes. */
	@Implements(AMapLocationClient.class)
	public static class GpsLocationClient {
		private AMapLocationListener listener;
		private final android.location.LocationListener gps = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location));
			}
		};

		@Implementation
		protected void __constructor__(Context context) {
		}

		@Implementation
		protected void setLocationListener(AMapLocationListener l) {
			listener = l;
		}

		@Implementation
		protected void setLocationOption(AMapLocationClientOption option) {
		}

		@Implementation
		protected void startLocation() {
			locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gps, Looper.getMainLooper());
		}

		@Implementation
		protected void stopLocation() {
			locationManager().removeUpdates(gps);
		}

		@Implementation
		protected void onDestroy() {
			stopLocation();
		}

		private static LocationManager locationManager() {
			return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		}
	}

	@Test
	public void gpsFixIsShownOnTheMap() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		new XApplication(app).init(app);
		Class.forName(GDMapCreator.class.getName());
		AMapLocationClient.updatePrivacyShow(app, true, true);
		AMapLocationClient.updatePrivacyAgree(app, true);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		Intent intent = new Intent(app, SimpleFunLocationActivity.class).putExtra("data",
				new SimpleFunLocationActivity.SimpleLocationShow().setTitleName("Shop").setMarkerName("Shop")
						.setLat(30.52).setLng(114.31));
		SimpleFunLocationActivity screen = Robolectric.buildActivity(SimpleFunLocationActivity.class, intent).setup().get();

		// the device's GPS gets a fix
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.5);
		fix.setLongitude(114.3);
		fix.setAccuracy(20);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		for (int i = 0; i < 300 && screen.getMyLocation() == null; i++) {
			shadowOf(lm).simulateLocation(fix);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		XLocation mine = screen.getMyLocation();
		assertNotNull(mine);
		assertEquals(30.5, mine.getLatitude(), 1e-3);
		assertEquals(114.3, mine.getLongitude(), 1e-3);
		// the camera shows the own location (and the shop)
		assertTrue(screen.getMap().getProjection().getVisibleRegion().getBounds().contains(new XLatLng(30.5, 114.3)));
	}
}
