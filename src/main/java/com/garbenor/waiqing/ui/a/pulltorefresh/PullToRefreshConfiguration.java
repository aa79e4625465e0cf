/*
 * What a configured list screen shows: its title, the list address (event code) and item class,
 * the adapter, the text when the list is empty, an optional background colour and optional tabs
 * (each sending its value under mTabHttpKey, with a count read from the answer).
 */
package com.garbenor.waiqing.ui.a.pulltorefresh;

import android.widget.BaseAdapter;

import com.garbenor.adapter.SetBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class PullToRefreshConfiguration{

	public String mTitle;
	public String mEventCode;
	public Class<?> mItemClass;
	public SetBaseAdapter<?> mSetAdapter;
	/** Shown instead of mSetAdapter when set (a wrapper of it, say). */
	public BaseAdapter mAdapter;
	public String mNoResultText;
	public boolean mHasBgColor;
	public int mBgColor;
	public List<Tab> mTabs = new ArrayList<Tab>();
	public String mTabHttpKey;
	public String mInitTabName;
	/** Whether a tab whose count is 0 can be chosen. */
	public boolean mAllowClickNumberZero;

	public PullToRefreshConfiguration(String title,String eventCode,Class<?> itemClass,SetBaseAdapter<?> adapter){
		mTitle = title;
		mEventCode = eventCode;
		mItemClass = itemClass;
		mSetAdapter = adapter;
	}

	public PullToRefreshConfiguration setAdapter(BaseAdapter adapter){
		mAdapter = adapter;
		return this;
	}

	public PullToRefreshConfiguration setNoResultText(String text){
		mNoResultText = text;
		return this;
	}

	public PullToRefreshConfiguration setBgColor(int color){
		mHasBgColor = true;
		mBgColor = color;
		return this;
	}

	public PullToRefreshConfiguration addTab(Tab tab){
		mTabs.add(tab);
		return this;
	}

	public PullToRefreshConfiguration setTabHttpKey(String key){
		mTabHttpKey = key;
		return this;
	}

	public PullToRefreshConfiguration setInitTabName(String name){
		mInitTabName = name;
		return this;
	}

	public PullToRefreshConfiguration setAllowClickNumberZero(boolean allow){
		mAllowClickNumberZero = allow;
		return this;
	}
}
