package com.garbenor.waiqing.activity.fun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.garbenor.standin.FieldServers;
import com.garbenor.standin.FieldState;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.ui.a.WQSession;
import com.garbenor.waiqing.ui.approval.ApprovalFillActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The approval function's leave form opened from its list: reason typed, type tapped on the chooser, submitted to the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ListFilterTest.NoSdkSandbox.class)
public class FillActivityTest {

	private FieldServers servers;

	@Before
	public void setUp() throws Exception {
		servers = FieldServers.start(0, 0);
	}

	@After
	public void tearDown() {
		servers.stop();
	}

	private static <T extends View> T find(View v, Class<T> c) {
		if (c.isInstance(v)) {
			return c.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), c);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	private static void click(ListView list, Object item) {
		int row = 0;
		while (list.getItemAtPosition(row) != item) {
			row++;
		}
		list.performItemClick(list.getChildAt(row), row, row);
	}

	@Test
	public void fillsChoosesAndSubmits() throws Exception {
		PerspectiveTab2Activity tab = ListFilterTest.openApprovals(servers, "li");
		Activity list = tab.getCurrentActivity();
		list.findViewById(com.garbenor.core.R.id.btnFill).performClick();
		ApprovalFillActivity fill = Robolectric.buildActivity(ApprovalFillActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		ListView rows = find(fill.getWindow().getDecorView(), ListView.class);
		click(rows, fill.findInfoItem("explain"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		find(rows, EditText.class).setText("family visit");

		click(rows, fill.findInfoItem("type"));
		Intent choose = shadowOf(fill).getNextStartedActivity();
		ChooseItemActivity types = Robolectric.buildActivity(ChooseItemActivity.class, choose).setup().get();
		WQSession.settle("/leave/gettype");
		ListView typeRows = types.getListView();
		int urgent = 0;
		while (!(typeRows.getItemAtPosition(urgent) instanceof InfoItem && "Urgent".equals(String.valueOf(((InfoItem) typeRows.getItemAtPosition(urgent)).mName)))) {
			urgent++;
		}
		typeRows.performItemClick(typeRows.getChildAt(urgent), urgent, urgent);
		shadowOf(fill).receiveResult(choose, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());

		fill.requestSubmit();
		WQSession.settle("/leave/add");
		assertTrue(fill.isFinishing());
		FieldState.Approval leave = servers.state.approvals.values().iterator().next();
		assertEquals("family visit", leave.fields.get("explain"));
		assertEquals("2", leave.fields.get("type"));
		assertEquals("101", leave.approverUid);
	}
}
