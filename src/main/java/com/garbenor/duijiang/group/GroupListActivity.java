/*
 * Shows the server's group list on a pull-to-refresh screen. Tapping a row opens that group's
 * detail, and the bottom tab button opens the group creator. onCreate registers a list runner
 * under GroupUrl.List and a refresh plugin that loads with that code, and it reloads the list
 * after each Create or Delete event. The plugin and both handlers get mGroupAdapter, which
 * onCreateAdapter creates, so it must exist before onCreate passes it on.
 */
package com.garbenor.duijiang.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.garbenor.common.AddItemActivityEventHandler;
import com.garbenor.common.DeleteItemActivityEventHandler;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.duijiang_core.R;
import com.garbenor.ui.OnChildViewClickListener;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.utils.WUtils;

public class GroupListActivity extends PullToRefreshActivity{
	
	/**
	 * Set only in onCreateAdapter. onCreate passes this reference to the refresh plugin and to
	 * both item handlers when it builds them.
	 */
	GroupAdapter mGroupAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The runner parses the List reply into Group rows. It is registered under the same code
		// the refresh plugin below loads with.
		mEventManager.registerEventRunner(GroupUrl.List, new SimpleGetListRunner(GroupUrl.List, Group.class));
		
		setNoResultTextId(R.string.dj_group_no_data);
		
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mGroupAdapter)
		.setLoadEventCode(GroupUrl.List));
		
		registerActivityEventHandlerEx(GroupUrl.Create, new AddItemActivityEventHandler(mGroupAdapter, true){
			@Override
			public void onHandleEventEnd(Event event, BaseActivity activity) {
				super.onHandleEventEnd(event, activity);
				// The base handler does its own work first, then the whole list is reloaded.
				startRefresh();
			}
		});
		
		
		registerActivityEventHandlerEx(GroupUrl.Delete, new DeleteItemActivityEventHandler(mGroupAdapter){
			@Override
			public void onHandleEventEnd(Event event, BaseActivity activity) {
				super.onHandleEventEnd(event, activity);
				// Same reload after a delete, once the base delete handling has run.
				startRefresh();
			}
		});
		
		TabButtonAdapter tba = WUtils.initBottomTabUI(this);
		tba.addItem(R.string.new_add, R.drawable.tab_btn_plus);
		// The listener ignores adapter, item and flag, so a click on any button in this tab bar
		// opens the group creator.
		tba.setOnChildViewClickListener(new OnChildViewClickListener() {
			@Override
			public void onChildViewClicked(BaseAdapter adapter, Object item, int flag, View view) {
				SystemUtils.launchActivity(GroupListActivity.this, GroupCreatorActitity.class);
			}
		});
	}

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.dj_group_list_1;
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh_tab_btn;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		
		mGroupAdapter = new GroupAdapter();
		return mGroupAdapter;
	}
	
	
	@SuppressWarnings("rawtypes")
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		Intent it = new Intent(this, GroupDetailActivity.class);
		// The clicked row is cast to Group, so the adapter must hold only Group objects, as the
		// List runner produces.
		it.putExtra("data", (Group)item);
		startActivity(it);
	}
}
