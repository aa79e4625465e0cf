/*
 * Binds to one tab of a TabPageActivityGroup and toggles a menu for it. Each tab click flips
 * mIsOpen. If the activity shown for that tab implements TabMenuActivity, it is asked to open or
 * close its menu anchored on the tab view.
 */
package com.garbenor.tab;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.android.gallery.R;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.utils.SystemUtils;

public class TabMenuPlugin extends ActivityPlugin<TabPageActivityGroup>{

	private int mTabPosition;
	public boolean mIsOpen;

	private TextView mTvTab;
	private View mTabView;
	
	public TabMenuPlugin(int tabPosition) {
		mTabPosition = tabPosition;
	}

	@Override
	protected void onAttachActivity(TabPageActivityGroup activity) {
		super.onAttachActivity(activity);
		mTabView = activity.getTabView(mTabPosition);
		mTvTab = mTabView.findViewById(R.id.tvTab);
		int p = SystemUtils.dipToPixel(activity, 5);
		mTvTab.setCompoundDrawablePadding(p);
	}

	public void onTabClick(View tabView) {
		if (mIsOpen) {
			closeMenu();
		} else {
			openMenu();
		}
	}
	
	public void openMenu(){
		// The flag flips even when the tab's activity is not a TabMenuActivity, so the next click
		// calls closeMenu.
		mIsOpen = true;
		Activity currentActivity = mActivity.getActivity(mTabPosition);
		if (currentActivity instanceof TabMenuActivity) {
			((TabMenuActivity) currentActivity).openTabMenu(this, mTabView);
		}
	}
	
	public void closeMenu(){
		mIsOpen = false;
		Activity currentActivity = mActivity.getActivity(mTabPosition);
		if (currentActivity instanceof TabMenuActivity) {
			((TabMenuActivity) currentActivity).closeTabMenu(this, mTabView);
		}
	}
	
	public void setText(CharSequence text){
		mTvTab.setText(text);
		mTvTab.requestLayout();
	}
	
	public View getTabTextView(){
		return mTvTab;
	}
}
