/*
 * One tab of the main screen: its activity, name, icon and place (tabs are sorted by it). A
 * single-activity tab is not hosted in the tab screen: tapping it starts the activity on its own.
 */
package com.garbenor.waiqing.activity.main;

public class MainTabInfo implements Comparable<MainTabInfo> {

	public Class<?> mActivityClass;
	public String mTabName;
	public int mTabIcon;
	public int mSort;
	public boolean mUseSingleActivity;

	public MainTabInfo(Class<?> activityClass, String tabName, int tabIcon, int sort) {
		mActivityClass = activityClass;
		mTabName = tabName;
		mTabIcon = tabIcon;
		mSort = sort;
	}

	public MainTabInfo setUseSingleActivity(boolean use) {
		mUseSingleActivity = use;
		return this;
	}

	@Override
	public int compareTo(MainTabInfo another) {
		return mSort < another.mSort ? -1 : (mSort == another.mSort ? 0 : 1);
	}
}
