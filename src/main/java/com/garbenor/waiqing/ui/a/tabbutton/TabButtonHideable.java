/*
 * Shows or hides one button of a tab button bar.
 */
package com.garbenor.waiqing.ui.a.tabbutton;

import com.garbenor.adapter.Hideable;

public class TabButtonHideable implements Hideable{

	private final TabButtonAdapter mAdapter;
	private final String mId;
	private boolean mShow = true;

	public TabButtonHideable(TabButtonAdapter adapter,String id){
		mAdapter = adapter;
		mId = id;
	}

	@Override
	public void setIsShow(boolean show) {
		mShow = show;
		mAdapter.showItem(mId, show);
	}

	@Override
	public boolean isShow() {
		return mShow;
	}
}
