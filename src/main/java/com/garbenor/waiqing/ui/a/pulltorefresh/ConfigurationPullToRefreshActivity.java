/*
 * Pull-to-refresh list screen built entirely from a PullToRefreshConfiguration, which the single
 * PullToRefreshConfigurationCreator plugin supplies. onInitAttribute gets the configuration and
 * picks the title and layout, so it must have run before the rest of onCreate uses mConfiguration.
 * When tabs are configured, a row of circle items picks the current tab. That tab's value goes
 * into every load request, tab-change plugins are notified, and each refresh result updates the
 * per-tab counts. Loading uses a SimpleGetListRunner registered for the configured event code and
 * a SimplePullToRefreshPlugin that fills mSetAdapter.
 */
package com.garbenor.waiqing.ui.a.pulltorefresh;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.linearlistview.LinearListView;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.R;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.ui.HttpParamActivityPluginLoadEventParamProvider;
import com.garbenor.waiqing.ui.a.statistic.CircleItem;
import com.garbenor.waiqing.ui.a.statistic.CircleItemAdapter;
import com.garbenor.waiqing.ui.a.statistic.CircleItemLayoutAdapterWrapper;
import com.garbenor.waiqing.utils.WUtils;

import java.util.Collection;
import java.util.HashMap;

import org.json.JSONObject;

public class ConfigurationPullToRefreshActivity extends PullToRefreshActivity
	implements View.OnClickListener,TabActivityInterface{
	
	private PullToRefreshConfiguration mConfiguration;
	
	private CircleItemAdapter mTabAdapter;
	private Tab mCurTab;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// An empty configured text falls back to the default built by WUtils.buildNoResult.
		if(TextUtils.isEmpty(mConfiguration.mNoResultText)){
			setNoResultText(WUtils.buildNoResult(mConfiguration.mNoResultText));
		}else{
			setNoResultText(mConfiguration.mNoResultText);
		}
		
		if(mConfiguration.mHasBgColor){
			getListView().setBackgroundColor(mConfiguration.mBgColor);
			getRefreshView().setBackgroundColor(mConfiguration.mBgColor);
		}
				
		if(!WUtils.isCollectionEmpty(mConfiguration.mTabs)){
			LinearListView llv = findViewById(R.id.llv);
			mTabAdapter = new CircleItemAdapter() ;
			llv.setAdapter(new CircleItemLayoutAdapterWrapper(mTabAdapter));
			mTabAdapter.setOnClickListener(this);
			
			// Items are added in mTabs order, and onClick and onRefreshEventEnd rely on this to
			// map an item back to its tab by index. The tab color is stored as a hex string.
			int i = 0;
			for(Tab tab : mConfiguration.mTabs){
				if(TextUtils.equals(tab.mName, mConfiguration.mInitTabName)){
					mCurTab = tab;
				}
				CircleItem item = new CircleItem();
				item.type = i;
				item.name = tab.mName;
				item.color = Integer.toHexString(tab.mColor);
				mTabAdapter.addItem(item);
				++i;
			}
			// If no tab name matches mInitTabName, the first tab becomes current.
			if(mCurTab == null){
				mCurTab = mConfiguration.mTabs.get(0);
			}
			Collection<CircleItem> allItem = mTabAdapter.getAllItem();
			for(CircleItem item : allItem){
				if(TextUtils.equals(item.name, mCurTab.mName)){
					mTabAdapter.setSelectItem(item);
					break;
				}
			}
			
			// Every load request gets the current tab's mHttpValue under mTabHttpKey, so switching
			// tabs changes what the next refresh fetches.
			registerPlugin(new HttpParamActivityPlugin() {
				
				@Override
				public void onAddHttpParam(HashMap<String, String> param) {
					if(mCurTab != null){
						param.put(mConfiguration.mTabHttpKey, mCurTab.mHttpValue);
					}
				}
			});
			// Tab-change plugins learn the initial tab before any load, the same way they learn
			// later changes in onClick.
			Collection<TabChangePlugin> plugins = getPlugins(TabChangePlugin.class);
			for(TabChangePlugin plugin : plugins){
				plugin.onTabChanged(mCurTab);
			}
		}
		WUtils.hideView(this, R.id.hlv);
		
		// The runner and load event share mConfiguration.mEventCode. The param provider collects
		// all HttpParamActivityPlugins, including the tab plugin above.
		mEventManager.registerEventRunner(mConfiguration.mEventCode, 
				new SimpleGetListRunner(mConfiguration.mEventCode,mConfiguration.mItemClass));
		SimplePullToRefreshPlugin plugin = new SimplePullToRefreshPlugin(mPullToRefreshPlugin,
				mConfiguration.mSetAdapter)
				.setLoadEventCode(mConfiguration.mEventCode)
				.setLoadEventParamProvider(new HttpParamActivityPluginLoadEventParamProvider(this));
		registerPlugin(plugin);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		PullToRefreshConfigurationCreator plugin = WUtils.getSinglePlugin(this, 
				PullToRefreshConfigurationCreator.class);
		mConfiguration = plugin.onCreatePullToRefreshConfiguration(this);
		ba.mTitleText = mConfiguration.mTitle;
		// A configuration without tabs uses the plain list layout; with tabs, the layout that
		// holds the tab row.
		if(WUtils.isCollectionEmpty(mConfiguration.mTabs)){
			ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
		}else{
			ba.mActivityLayoutId = R.layout.common_statistic_activity;
		}
	}

	@Override
	public ListAdapter onCreateAdapter() {
		return getContentAdapter();
	}
	
	/**
	 * mAdapter, when set, is what the list shows. mSetAdapter still receives the loaded items
	 * through SimplePullToRefreshPlugin, so mAdapter can wrap it.
	 */
	private BaseAdapter getContentAdapter(){
		if(mConfiguration.mAdapter == null){
			return mConfiguration.mSetAdapter;
		}else{
			return mConfiguration.mAdapter;
		}
	}

	@Override
	public Tab getCurrentTab() {
		return mCurTab;
	}

	@Override
	public void onClick(View v) {
		Object obj = v.getTag();
		if(obj != null){
			if(obj instanceof CircleItem){
				CircleItem newSelect = (CircleItem)obj;
				CircleItem prev = mTabAdapter.getSelectItem();
				// Tapping the selected tab again does nothing.
				if(!newSelect.equals(prev)){
					// Unless mAllowClickNumberZero is set, a tab whose count is zero or less
					// cannot be selected.
					if(mConfiguration.mAllowClickNumberZero == false && newSelect.num <= 0){
						return;
					}
					mTabAdapter.setSelectItem(newSelect);
					
					// The adapter index equals the tab's index in mTabs because both were filled
					// in the same order.
					mCurTab = mConfiguration.mTabs.get(mTabAdapter.indexOf(newSelect));
					Collection<TabChangePlugin> plugins = getPlugins(TabChangePlugin.class);
					for(TabChangePlugin plugin : plugins){
						plugin.onTabChanged(mCurTab);
					}
					
					// Reloads the list with the new tab's value as a request param.
					startRefresh();
				}
			}
		}
	}
	

	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		if(mTabAdapter != null && event.isSuccess()){
			// Each tab's count comes from the response JSON under its mRetCountJsonKey. Example:
			// with {"open":5}, a tab whose key is "open" shows 5, and tabs whose key is absent
			// keep their previous number.
			JSONObject jo = event.findReturnParam(JSONObject.class);
			Collection<CircleItem> items = mTabAdapter.getAllItem();
			int i = 0;
			for(CircleItem item : items){
				Tab tab = mConfiguration.mTabs.get(i++);
				if(jo.has(tab.mRetCountJsonKey)){
					item.num = WUtils.safeGetInt(jo, tab.mRetCountJsonKey);
				}
			}
			mTabAdapter.notifyDataSetChanged();
		}
	}

	
	
}
