/*
 * Routes a tab button click on a TabButtonInfo item to the activity's plugins. Intercept plugins
 * are asked first, and only if none of them consumes the click are the ordinary click plugins
 * asked. The static method can be called directly as well as from the listener, so every caller
 * gets the same two-stage order.
 */
package com.garbenor.waiqing.ui.a.tabbutton;

import android.view.View;
import android.widget.BaseAdapter;

import com.garbenor.core.BaseActivity;
import com.garbenor.ui.OnChildViewClickListener;

public class TabButtonActivityPluginListener implements OnChildViewClickListener{
	
	/**
	 * Activity whose plugin lists are queried on every click; fixed at construction.
	 */
	private BaseActivity mActivity;
	
	public TabButtonActivityPluginListener(BaseActivity activity){
		mActivity = activity;
	}

	@Override
	public void onChildViewClicked(BaseAdapter adapter,Object item, int id, View view) {
		// Clicks on items that are not TabButtonInfo are ignored; for matching items the adapter
		// is cast to TabButtonAdapter, so it must be one.
		if(item instanceof TabButtonAdapter.TabButtonInfo){
			TabButtonAdapter.TabButtonInfo tbi = (TabButtonAdapter.TabButtonInfo) item;
			
			if(!TabButtonActivityPluginListener.notifyTabButtonClickActivityPlugin(mActivity, (TabButtonAdapter)adapter, tbi)){
				return;
			}
		}
	}
	
	/**
	 * Returns true as soon as one plugin returns true, so later plugins in either list are
	 * skipped; returns false when no plugin handled the click, including when both lists are
	 * empty.
	 */
	public static boolean notifyTabButtonClickActivityPlugin(BaseActivity activity,TabButtonAdapter adapter,TabButtonAdapter.TabButtonInfo tbi){
		for(TabButtonClickInterceptActivityPlugin plugin : activity.getPlugins(TabButtonClickInterceptActivityPlugin.class)){
			if(plugin.onInterceptTabButtonClick(adapter,tbi)){
				return true;
			}
		}
		for(TabButtonClickActivityPlugin plugin : activity.getPlugins(TabButtonClickActivityPlugin.class)){
			if(plugin.onTabButtonClicked(adapter,tbi)){
				return true;
			}
		}
		return false;
	}

}
