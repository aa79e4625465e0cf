/*
 * A tab screen over child activities (an ActivityGroup with a TabHost): each tab is one activity
 * class, its tag the class name, its indicator an icon with a text. The tab bar can be hidden
 * while a given tab is shown; a tab's child activity can be destroyed to free memory.
 */
package com.garbenor.waiqing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.R;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class BaseTabActivity extends XActivityGroup implements TabHost.OnTabChangeListener {

	protected TabHost mTabHost;
	protected final List<Class<?>> mTabClasses = new ArrayList<Class<?>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(getLocalActivityManager());
		mTabHost.setOnTabChangedListener(this);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mHasTitle = false;
		ba.mActivityLayoutId = R.layout.wq_activity_tab;
	}

	public Intent createIntent(Class<?> activityClass) {
		Intent intent = new Intent(this, activityClass);
		if (getIntent() != null && getIntent().getExtras() != null) {
			intent.putExtras(getIntent().getExtras());
		}
		return intent;
	}

	public void addTab(Class<?> activityClass, String name, int icon) {
		View indicator = SystemUtils.inflate(this, R.layout.wq_tab_indicator);
		((TextView) indicator.findViewById(R.id.tvName)).setText(name);
		((ImageView) indicator.findViewById(R.id.ivIcon)).setImageResource(icon);
		mTabHost.addTab(mTabHost.newTabSpec(activityClass.getName()).setIndicator(indicator)
				.setContent(createIntent(activityClass)));
		mTabClasses.add(activityClass);
	}

	public void clearTab() {
		mTabHost.setCurrentTab(0);
		mTabHost.clearAllTabs();
		for (Class<?> c : mTabClasses) {
			getLocalActivityManager().destroyActivity(c.getName(), true);
		}
		mTabClasses.clear();
	}

	public void setCurrentTabByClass(Class<?> activityClass) {
		mTabHost.setCurrentTabByTag(activityClass.getName());
	}

	public TabWidget getTabWidget() {
		return mTabHost.getTabWidget();
	}

	public String getCurrentTabTag() {
		return mTabHost.getCurrentTabTag();
	}

	public Class<?> getCurrentActivityClass() {
		int index = mTabHost.getCurrentTab();
		return index >= 0 && index < mTabClasses.size() ? mTabClasses.get(index) : null;
	}

	/** Destroys the tab's child activity; it is made again when the tab is next shown. */
	public void destroyTab(Class<?> activityClass) {
		getLocalActivityManager().destroyActivity(activityClass.getName(), true);
	}

	public boolean isTabViewVisible() {
		return getTabWidget().getVisibility() == View.VISIBLE;
	}

	public void hideTabView(Class<?> activityClass) {
		getTabWidget().setVisibility(View.GONE);
	}

	public void showTabView(Class<?> activityClass) {
		getTabWidget().setVisibility(View.VISIBLE);
	}

	private View findIndicator(Class<?> activityClass) {
		int index = mTabClasses.indexOf(activityClass);
		return index < 0 ? null : getTabWidget().getChildTabViewAt(index);
	}

	public void changeIcon(Class<?> activityClass, int resId) {
		View v = findIndicator(activityClass);
		if (v != null) {
			((ImageView) v.findViewById(R.id.ivIcon)).setImageResource(resId);
		}
	}

	public void changeTextAndIcon(Class<?> activityClass, String text, int resId) {
		View v = findIndicator(activityClass);
		if (v != null) {
			((TextView) v.findViewById(R.id.tvName)).setText(text);
			((ImageView) v.findViewById(R.id.ivIcon)).setImageResource(resId);
		}
	}

	@Override
	public void onTabChanged(String tabId) {
	}
}
