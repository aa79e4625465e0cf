package com.garbenor.waiqing.ui.locus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.core.R;
import com.garbenor.locate.LocateUrl;
import com.garbenor.standin.FieldServers;
import com.garbenor.waiqing.FieldStaffLogin;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.zhifa_duijiang.ZhifaDuijiangGroupsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The track function tapped on the Work tab opens the organisation tree, to pick whose track to
 * see; on a member's track the locate button shows where he is now, in a card that 关闭 closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocusOrgActivityTest {

	private FieldServers servers;

	@Before
	public void setUp() throws Exception {
		servers = FieldServers.start(0, 0);
	}

	@After
	public void tearDown() {
		servers.stop();
	}

	@Test
	public void trackFunctionOpensTheOrganisationAndLocatesAMember() throws Exception {
		servers.state.addLocation("102", 30.0, 104.0, 10, System.currentTimeMillis() / 1000 - 60, "人民南路");
		Intent it = FieldStaffLogin.openFunction(servers, "zhang", "轨迹");
		assertEquals(LocusOrgActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("4", it.getStringExtra("fun_id"));

		LocusOrgActivity org = Robolectric.buildActivity(LocusOrgActivity.class, it).setup().get();
		FieldStaffLogin.settle(URLUtils.LocusOrg);
		tapRow(org.getWindow().getDecorView(), "Patrol team");
		FieldStaffLogin.settle(URLUtils.LocusOrg);
		tapRow(org.getWindow().getDecorView(), "Li Na");
		LocusActivity track = Robolectric.buildActivity(LocusActivity.class, shadowOf(org).getNextStartedActivity()).setup().get();
		// to the map, then the locate button
		((ViewGroup) track.findViewById(R.id.viewRightBtn)).getChildAt(0).performClick();
		ZhifaDuijiangGroupsTest.tab(track, R.string.locus_ta_location);
		FieldStaffLogin.settle(LocateUrl.LocusRealTimeLocate);
		// the marker's detail tells his place
		TextView place = track.getWindow().getDecorView().findViewById(R.id.tvTime);
		assertEquals("人民南路附近（误差10米）", place.getText().toString());
		// 关闭 closes the card
		FieldStaffLogin.tap(track.findViewById(R.id.ivDetailClose), track.getString(R.string.close));
		assertNull(track.findViewById(R.id.tvTime));
	}

	/** Taps the row named text (its tvName) in any level list of the organisation screen. */
	private static void tapRow(View v, String text) {
		if (v instanceof ListView) {
			ListView lv = (ListView) v;
			for (int i = 0; i < lv.getAdapter().getCount(); i++) {
				TextView name = lv.getAdapter().getView(i, null, lv).findViewById(R.id.tvName);
				if (name != null && text.contentEquals(name.getText())) {
					lv.performItemClick(null, i, i);
				}
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				tapRow(((ViewGroup) v).getChildAt(i), text);
			}
		}
	}
}
