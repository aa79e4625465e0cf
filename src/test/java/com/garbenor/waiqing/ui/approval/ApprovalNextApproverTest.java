package com.garbenor.waiqing.ui.approval;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.core.R;
import com.garbenor.standin.FieldServers;
import com.garbenor.standin.FieldState;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.activity.fun.ListFilterTest;
import com.garbenor.waiqing.addressbooks.OrgActivity;
import com.garbenor.waiqing.ui.a.WQSession;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Agreeing to an application that another colleague may still approve: the next approver chosen from the organisation gets it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ListFilterTest.NoSdkSandbox.class)
public class ApprovalNextApproverTest {

	private FieldServers servers;

	@Before
	public void setUp() throws Exception {
		servers = FieldServers.start(0, 0);
	}

	@After
	public void tearDown() {
		servers.stop();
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

	@Test
	public void passedOnToTheChosenApprover() throws Exception {
		FieldState.Approval a = new FieldState.Approval();
		ApprovalApplyDetailActivity detail = ApprovalDetailActivityTest.openWaitingLeave(servers, a);

		detail.findViewById(R.id.btnPass).performClick();
		Dialog next = ShadowDialog.getLatestDialog();
		next.findViewById(R.id.viewChooseClick).performClick();
		ShadowActivity.IntentForResult choose = shadowOf(detail).getNextStartedActivityForResult();
		OrgActivity org = (OrgActivity) Robolectric.buildActivity(OrgActivity.getOrgActivityClass(), choose.intent).setup().get();
		WQSession.settle(URLUtils.Org);
		tapRow(org.getWindow().getDecorView(), "Patrol team");
		WQSession.settle(URLUtils.Org);
		tapRow(org.getWindow().getDecorView(), "Wang Fang");
		shadowOf(detail).receiveResult(choose.intent, Activity.RESULT_OK, shadowOf(org).getResultIntent());
		assertEquals("Wang Fang", ((TextView) next.findViewById(R.id.tvName)).getText().toString());

		next.findViewById(R.id.btnOK).performClick();
		WQSession.settle(ApprovalManager.Approve);
		assertEquals("103", a.approverUid);
		assertEquals(Arrays.asList("101"), a.passedBy);
		assertEquals(0, a.status);
	}
}
