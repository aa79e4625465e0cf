package com.garbenor.waiqing.activity.fun;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.standin.FieldState;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.a.WQSession;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;
import com.garbenor.waiqing.ui.a.filteritem.SimpleFilterItem;
import com.garbenor.waiqing.ui.approval.ApplyItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;
import java.util.List;

/** A function opened from the app: its leave list from the stand-in, narrowed by a status tapped on its find panel. */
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

	public static class LeaveList extends ListItemActivity<ApplyItem> {
		@Override
		public String onGetLoadEventCode() {
			return LIST;
		}

		@Override
		protected SetBaseAdapter<ApplyItem> onCreateSetAdapter() {
			return new SetBaseAdapter<ApplyItem>() {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					TextView tv = new TextView(parent.getContext());
					tv.setText(getItem(position).toString());
					return tv;
				}
			};
		}
	}

	private WQSession session;

	@Before
	public void setUp() throws Exception {
		session = WQSession.login("li");
		for (int status = 0; status < 2; status++) {
			FieldState.Approval a = new FieldState.Approval();
			a.id = session.servers.state.nextId();
			a.module = "leave";
			a.uid = "102";
			a.approverUid = "101";
			a.status = status;
			session.servers.state.approvals.put(a.id, a);
		}
		AndroidEventManager.getInstance().registerEventRunner(LIST, new SimpleGetListRunner<ApplyItem>(LIST, ApplyItem.class));
		FunctionManager.registerFunctionConfiguration(new FunctionConfiguration("approval").setListActivityClass(LeaveList.class)
				.setFillActivityClass(FillActivityTest.LeaveFill.class)
				.setFilterItemsCreator(new FunctionConfiguration.FilterItemsCreator() {
					@Override
					public List<FilterItem> createFilterItems(BaseActivity activity) {
						return Arrays.<FilterItem>asList(new SimpleFilterItem("status", "Status")
								.addOtherInfoItem(InfoItem.build("0", "Waiting"))
								.addOtherInfoItem(InfoItem.build("1", "Passed")));
					}
				}));
	}

	@After
	public void tearDown() {
		session.stop();
	}

	public static class Host extends BaseActivity {
	}

	@Test
	public void aTappedStatusNarrowsTheList() throws Exception {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		android.content.pm.ActivityInfo info = new android.content.pm.ActivityInfo();
		info.name = LeaveList.class.getName();
		info.packageName = host.getPackageName();
		shadowOf(host.getPackageManager()).addOrUpdateActivity(info); // the app's manifest entry of its list screen
		FunUtils.launchFunctionActivity(host, "approval");
		PerspectiveTab2Activity tab = Robolectric.buildActivity(PerspectiveTab2Activity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
		WQSession.settle(LIST);
		LeaveList list = (LeaveList) tab.getCurrentActivity();
		assertEquals(2, list.getSetAdapter().getCount());
		list.findViewById(com.garbenor.core.R.id.btnFill).performClick();
		assertEquals(FillActivityTest.LeaveFill.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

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
