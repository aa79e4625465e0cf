package com.garbenor.waiqing.activity.fun;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.standin.FieldState;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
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

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** A leave list from the stand-in, narrowed by a status row tapped on its find screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ListFilterTest {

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
		FunctionManager.registerFunctionConfiguration(new FunctionConfiguration("leave").setListActivityClass(LeaveList.class)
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

	@Test
	public void aTappedStatusNarrowsTheList() throws Exception {
		LeaveList list = Robolectric.buildActivity(LeaveList.class, new Intent().putExtra("fun_id", "leave")).setup().get();
		WQSession.settle(LIST);
		assertEquals(2, list.getSetAdapter().getCount());

		HashMap<String, DataContext> values = new HashMap<String, DataContext>();
		Intent findIntent = new Intent().putExtra("fun_id", "leave").putExtra("data", values);
		Find2Activity find = Robolectric.buildActivity(Find2Activity.class, findIntent).setup().get();
		ListView rows = (ListView) find.getRefreshView();
		int passed = 0;
		while (!(rows.getItemAtPosition(passed) instanceof InfoItem && "1".equals(((InfoItem) rows.getItemAtPosition(passed)).getId()))) {
			passed++;
		}
		rows.performItemClick(rows.getChildAt(passed), passed, passed);
		find.requestNotifyConditionChanged(list); // what the find panel does as it closes
		WQSession.settle(LIST);
		assertEquals(1, list.getSetAdapter().getCount());
		assertEquals("1", ((ApplyItem) list.getSetAdapter().getItem(0)).status);
	}
}
