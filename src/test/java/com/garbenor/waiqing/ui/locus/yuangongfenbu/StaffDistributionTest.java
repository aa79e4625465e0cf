package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.amap.api.maps.AMap;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.MapItem;
import com.amap.api.maps.model.Marker;
import com.garbenor.standin.FieldServers;
import com.garbenor.waiqing.FieldStaffLogin;
import com.garbenor.waiqing.ui.analyze.BusinessAnalysisActivity;
import com.garbenor.waiqing.ui.analyze.BusinessAnalysisManagerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The analysis page's "online" link: the staff distribution map, its radar counting from 0%, and a
 * marker (with the default avatar) where a located subordinate is.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StaffDistributionTest {

	private FieldServers servers;

	@Before
	public void setUp() throws Exception {
		servers = FieldServers.start(0, 0);
		FieldStaffLogin.allowScreenGroups();
	}

	@After
	public void tearDown() {
		servers.stop();
	}

	private static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "|";
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** The map the page's map fragment shows. */
	private static AMap map(Activity page) {
		for (Fragment f : ((FragmentActivity) page).getSupportFragmentManager().getFragments()) {
			if (f instanceof SupportMapFragment) {
				return ((SupportMapFragment) f).getMap();
			}
		}
		return null;
	}

	private static boolean markerNear(AMap map, double lat, double lng) {
		for (MapItem item : map.getMapItems()) {
			if (item instanceof Marker && Math.abs(((Marker) item).getPosition().latitude - lat) < 0.01
					&& Math.abs(((Marker) item).getPosition().longitude - lng) < 0.01) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void onlineLinkOpensTheMap() throws Exception {
		// Li Na (no avatar) reported her place from her phone
		servers.state.addLocation("102", 30.66, 104.07, 10, System.currentTimeMillis() / 1000, "");
		BusinessAnalysisActivity analysis = BusinessAnalysisManagerTest.openTab(servers, "zhang");
		WebView web = analysis.getWebView();
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "xbwq://navigate.native.online"));
		Intent it = shadowOf(analysis).getNextStartedActivity();
		assertEquals(SubordinateDistributeLocusTabActivity.class.getName(), it.getComponent().getClassName());
		SubordinateDistributeLocusTabActivity tabs = Robolectric.buildActivity(SubordinateDistributeLocusTabActivity.class, it).setup().get();
		// the radar counts from 0% up as the subordinates' places come in
		String shown = "";
		for (int i = 0; i < 100 && !shown.matches("(?s).*\\d+%\\|.*"); i++) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			shown = texts(tabs.getCurrentActivity().getWindow().getDecorView());
			Thread.sleep(50);
		}
		assertTrue(shown, shown.matches("(?s).*\\d+%\\|.*"));
		AMap map = map(tabs.getCurrentActivity());
		for (int i = 0; i < 100 && !markerNear(map, 30.66, 104.07); i++) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(markerNear(map, 30.66, 104.07));
	}
}
