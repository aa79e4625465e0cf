/*
 * Shows a searchable, pull-to-refresh list of one user's direct leaders, and opens a chat with a
 * leader when one is tapped. The list load and the search both push the same
 * "/common/companyBiz/GetDirectLeader" event, so one registered runner serves both. Their request
 * parameters come from the activity's HTTP parameter plugins, which carry the "uid" taken from the
 * launching intent.
 */
package com.garbenor.waiqing.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.garbenor.common.SimpleFrameLayoutContentStatusViewProvider;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.R;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.HttpParamActivityPluginLoadEventParamProvider;
import com.garbenor.waiqing.ui.SimpleHttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserAdapter;
import com.garbenor.waiqing.ui.a.pulltorefresh.SearchPlugin;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

public class UserDirectlyLeaderActivity extends PullToRefreshActivity implements SearchPlugin.SearchInterface<BaseUser>{
	
	private BaseUserAdapter mAdapter;
	
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The runner must be registered before any plugin pushes this event code, because both the
		// list load and getSearchEventCode use it.
		mEventManager.registerEventRunner("/common/companyBiz/GetDirectLeader", new SimpleGetListRunner<BaseUser>(
				"/common/companyBiz/GetDirectLeader", BaseUser.class));
		
		// The parameter provider builds the load request from this activity's HTTP param plugins,
		// so the "uid" plugin registered at the end of onCreate is included when a load runs.
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mAdapter)
			.setLoadEventCode("/common/companyBiz/GetDirectLeader")
			.setLoadEventParamProvider(
					new HttpParamActivityPluginLoadEventParamProvider(this)));
		mPullToRefreshPlugin.setContentStatusViewProvider(
				new SimpleFrameLayoutContentStatusViewProvider(
						(FrameLayout)findViewById(R.id.viewContent)));
		setNoResultTextId(R.string.no_result_leader);
		SearchPlugin srchPlugin = new SearchPlugin(this);
		// The activity is the search plugin's item-click listener, so taps on search results also
		// reach onItemClick.
		registerPlugin(srchPlugin.setOnItemClickListener(this));
		srchPlugin.getContentStatusViewProvider().setNoResultText(getString(R.string.no_result_leader));
		srchPlugin.getEditText().setHint(R.string.org_search_hint);
		srchPlugin.setFastSearch();
		// The user id is read from the intent's "id" string extra; launch passes searchUserId
		// through SystemUtils.launchIDActivity.
		registerPlugin(new SimpleHttpParamActivityPlugin("uid", getIntent().getStringExtra("id")));
	};
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.user_directly_leader_title;
		baseAttribute.mActivityLayoutId = R.layout.activity_leader;
	}
	
	public static void launch(Activity activity,String searchUserId){
		SystemUtils.launchIDActivity(activity, UserDirectlyLeaderActivity.class, searchUserId);
	}

	@Override
	public ListAdapter onCreateAdapter() {
		// The adapter is kept in mAdapter so it can be handed to the pull-to-refresh plugin;
		// subclasses swap the adapter type by overriding createSearchAdapter.
		mAdapter = createSearchAdapter();
		return mAdapter;
	}
	
	public BaseUserAdapter createSearchAdapter(){
		return new BaseUserAdapter();
	}
	
	@Override
	public HashMap<String, String> buildSearchValues(String search) {
		// Search starts from the same plugin-built parameters as the list load and then adds the
		// typed text, e.g. typing "li" sends the uid plus search=li.
		HashMap<String, String> values = WUtils.buildHttpValuesByPlugin(this);
		values.put("search", search);
		return values;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		// Only BaseUser items open a chat; any other item gets only the superclass handling.
		if(item instanceof BaseUser){
			BaseUser user = (BaseUser) item;
			ActivityType.launchChatActivity(this, 6, user.getId(), user.getName());
		}
	}
	
	@Override
	public String getSearchEventCode() {
		return "/common/companyBiz/GetDirectLeader";
	}

}
