package com.garbenor.waiqing.ui.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garbenor.core.R;
import com.garbenor.standin.FieldServers;
import com.garbenor.standin.FieldState;
import com.garbenor.waiqing.FieldStaffLogin;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.fun.ListFilterTest;
import com.garbenor.waiqing.activity.fun.PerspectiveTab2Activity;
import com.garbenor.waiqing.ui.a.WQSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * An application waiting for the signed-in leader: it shows in his approval list, its detail offers pass, and passing it
 * (ending the process in the next-step dialog) reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ListFilterTest.NoSdkSandbox.class)
public class ApprovalDetailActivityTest {

	private FieldServers servers;

	@Before
	public void setUp() throws Exception {
		servers = FieldServers.start(0, 0);
	}

	@After
	public void tearDown() {
		servers.stop();
	}

	/** Li Na's leave waiting for Zhang: he signs in, opens the approval function and taps it in his list. */
	static ApprovalApplyDetailActivity openWaitingLeave(FieldServers servers, FieldState.Approval a) throws Exception {
		a.id = servers.state.nextId();
		a.module = "leave";
		a.uid = "102";
		a.approverUid = "101";
		a.fields.put("explain", "family visit");
		servers.state.approvals.put(a.id, a);
		PerspectiveTab2Activity tab = Robolectric.buildActivity(PerspectiveTab2Activity.class,
				FieldStaffLogin.openFunction(servers, "zhang", "审批")).setup().get();
		WQSession.settle(WQEventCode.HTTP_GetAuth);
		WQSession.settle(ApprovalManager.List);
		ApprovalListActivity list = (ApprovalListActivity) tab.getCurrentActivity();
		ListView rows = ((PullToRefreshListView) list.getRefreshView()).getRefreshableView();
		int row = 0;
		while (!(rows.getItemAtPosition(row) instanceof ApplyItem)) {
			row++;
		}
		assertEquals(a.id, ((ApplyItem) rows.getItemAtPosition(row)).getId());
		rows.performItemClick(rows.getChildAt(row), row, row);

		Intent it = shadowOf(list).getNextStartedActivity();
		ApprovalApplyDetailActivity detail = Robolectric.buildActivity(ApprovalApplyDetailActivity.class, it).setup().get();
		WQSession.settle(ApprovalManager.Detail);
		assertTrue(detail.isShow());
		return detail;
	}

	@Test
	public void approverPassesTheApplication() throws Exception {
		FieldState.Approval a = new FieldState.Approval();
		ApprovalApplyDetailActivity detail = openWaitingLeave(servers, a);

		// Wang Fang could still be asked: the next-step dialog, where he ends the process
		detail.findViewById(R.id.btnPass).performClick();
		Dialog next = ShadowDialog.getLatestDialog();
		next.findViewById(R.id.viewEnd).performClick();
		next.findViewById(R.id.btnOK).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		WQSession.settle(ApprovalManager.Approve);
		assertEquals(1, a.status);
		assertEquals("1", detail.getApprovalItem().getProcessDetail().status);
	}
}
