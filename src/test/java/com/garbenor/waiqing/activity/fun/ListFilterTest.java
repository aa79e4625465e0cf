package com.garbenor.waiqing.activity.fun;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.ListView;

import com.garbenor.standin.FieldServers;
import com.garbenor.standin.FieldState;
import com.garbenor.waiqing.FieldStaffLogin;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.ui.a.WQSession;
import com.garbenor.waiqing.ui.approval.ApplyItem;
import com.garbenor.waiqing.ui.approval.ApprovalFillActivity;
import com.garbenor.waiqing.ui.approval.ApprovalListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The approval function tapped on the Work tab: its list from the stand-in, narrowed by a status tapped on its find panel. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ListFilterTest.NoSdkSandbox.class)
public class ListFilterTest {

	/** Robolectric cannot answer the SDK-sandbox check an activity group's child launch makes: no sandbox here. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(android.content.Context context, android.content.Intent intent) {
			return false;
		}
	}

	static final String LIST = "/leave/list";

	private FieldServers servers;

	@Before
	public void setUp() throws Exception {
		servers = FieldServers.start(0, 0);
		for (int status = 0; status < 2; status++) {
			FieldState.Approval a = new FieldState.Approval();
			a.id = servers.state.nextId();
			a.module = "leave";
			a.uid = "102";
			a.approverUid = "101";
			a.status = status;
			servers.state.approvals.put(a.id, a);
		}
	}

	@After
	public void tearDown() {
		servers.stop();
	}

	/** Li's approval list: his two applications, the add button to the form, the find panel's status. */
	static PerspectiveTab2Activity openApprovals(FieldServers servers, String account) throws Exception {
		PerspectiveTab2Activity tab = Robolectric.buildActivity(PerspectiveTab2Activity.class,
				FieldStaffLogin.openFunction(servers, account, "审批")).setup().get();
		WQSession.settle(WQEventCode.HTTP_GetAuth);
		WQSession.settle(LIST);
		return tab;
	}

	@Test
	public void aTappedStatusNarrowsTheList() throws Exception {
		PerspectiveTab2Activity tab = openApprovals(servers, "li");
		ApprovalListActivity list = (ApprovalListActivity) tab.getCurrentActivity();
		assertEquals(2, list.getSetAdapter().getCount());
		list.findViewById(com.garbenor.core.R.id.btnFill).performClick();
		assertEquals(ApprovalFillActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		tab.getViewTitleRight().performClick();
		Find2Activity find = (Find2Activity) tab.getFindActivityShower().getFindSource();
		ListView rows = (ListView) find.getRefreshView();
		int passed = 0;
		while (!(rows.getItemAtPosition(passed) instanceof InfoItem && "1".equals(((InfoItem) rows.getItemAtPosition(passed)).getId()))) {
			passed++;
		}
		rows.performItemClick(rows.getChildAt(passed), passed, passed);
		shadowOf(find).setParent(tab); // Robolectric keeps a group child's parent in its shadow
		find.findFinish();
		WQSession.settle(LIST);
		assertEquals(1, list.getSetAdapter().getCount());
		assertEquals("1", ((ApplyItem) list.getSetAdapter().getItem(0)).status);
	}
}
