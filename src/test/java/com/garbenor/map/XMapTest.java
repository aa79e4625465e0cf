package com.garbenor.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.garbenor.core.XApplication;
import com.garbenor.map.impl.gd.GDMapCreator;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The map screen's map: markers, the location circle, camera moves and clearing, on AMap. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XMapTest {

	private FragmentActivity activity;

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		new XApplication(app).init(app);
		Class.forName(GDMapCreator.class.getName());
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.setContentView(R.layout.activity_map);
	}

	@Test
	public void showsLocationOnMapAndClears() {
		XMap map = new XMap(activity, R.id.map);
		final List<String> loaded = new ArrayList<String>();
		map.setOnMapLoadedListener(new OnMapLoadedListener() {
			@Override
			public void onMapLoaded() {
				loaded.add("loaded");
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, loaded.size());

		XLatLng here = new XLatLng(31.2304, 121.4737);
		TextView dot = new TextView(activity);
		dot.setText("me");
		XMarker marker = map.addMarker(new XMarkerOptions().position(here).icon(XBitmapDescriptorFactory.fromView(dot)));
		XCircle circle = map.addCircle(new XCircleOptions().center(here).radius(35).fillColor(0x220000ff));
		map.moveCamera(XCameraUpdateFactory.newLatLngZoom(here, 16));

		assertEquals(here, marker.getPosition());
		assertEquals(35, circle.getRadius(), 0);
		assertEquals(16, map.getCameraPosition().getZoom(), 0);
		assertEquals(here.latitude, map.getCameraPosition().getTarget().latitude, 1e-9);
		assertTrue(map.getProjection().getVisibleRegion().getBounds().contains(here));

		map.addToIgoneClearMapItem(circle);
		map.clear();
		assertTrue(circle.isVisible());
		final List<XMapItem> removed = new ArrayList<XMapItem>();
		map.addOnMapItemRemoveListener(new OnMapItemRemoveListener() {
			@Override
			public void onMapItemRemoved(XMapItem item) {
				removed.add(item);
			}
		});
		circle.remove();
		assertEquals(1, removed.size());
	}

	@Test
	public void locationRequestEndsAfterFirstFixAndFailsOnTimeOut() {
		final List<XLocationManager.XLocationListener> running = new ArrayList<XLocationManager.XLocationListener>();
		final XLocationManager manager = new XLocationManager() {
			@Override
			public XLocationListener createXLocationListener(OnGetLocationListener l, LocateParamBuilder b) {
				return new XLocationListener(l, b) {
				};
			}

			@Override
			public void requestLocationData(long minTime, float minDistance, XLocationListener l) {
				running.add(l);
			}

			@Override
			public void removeUpdates(XLocationListener l) {
				running.remove(l);
			}

			@Override
			protected void onGetAddress(double lat, double lng, OnGetAddressListener l) {
			}

			@Override
			protected XLocation internalGetLastKnownLocation() {
				return null;
			}
		};
		XMap.setLocateCreator(new LocateCreator() {
			@Override
			public XLocationManager createLocationManager() {
				return manager;
			}

			@Override
			public LocationManagerInterface createLocationManagerInterface() {
				return null;
			}

			@Override
			public XLocation<?> createLocation(String provider) {
				return null;
			}
		});
		final List<Object> results = new ArrayList<Object>();
		XLocationManager.OnGetLocationListener listener = new XLocationManager.OnGetLocationListener() {
			@Override
			public void onGetLocationFinished(XLocation location, boolean success) {
				results.add(success ? location : Boolean.FALSE);
			}
		};
		// a fix ends the request (auto clear) and becomes the last known location
		XLocationManager.requestGetLocation(listener, 5000, false);
		assertEquals(1, running.size());
		SimpleLocation fix = new SimpleLocation(30.5, 114.3);
		running.get(0).handleLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(fix, results.get(0));
		assertTrue(running.isEmpty());
		assertFalse(XLocationManager.isLocating(listener));
		assertEquals(fix, XLocationManager.getLastKnownLocation());

		// no fix within the time-out: the request fails and is cancelled
		XLocationManager.requestGetLocation(listener, 5000, false);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
		assertEquals(Boolean.FALSE, results.get(1));
		assertTrue(running.isEmpty());
	}

	@Test
	public void nearbyTextAndCoordinateConversion() {
		assertEquals("Road 1附近", XLocationManager.modificationLocationDescNearby("Road 1"));
		assertEquals("Road 1附近", XLocationManager.modificationLocationDescNearby("Road 1附近"));
		assertNull(XLocationManager.modificationLocationDescNearby(null));
		XLatLng bd = MapUtils.gcj02_To_Bd09(39.915, 116.404);
		XLatLng back = MapUtils.bd09_To_Gcj02(bd.latitude, bd.longitude);
		assertEquals(39.915, back.latitude, 1e-5);
		assertEquals(116.404, back.longitude, 1e-5);
		assertEquals(111195, MapUtils.calculateLocationDistance(new XLatLng(0, 0), new XLatLng(1, 0)), 300);
		assertNotNull(bd);
	}
}
