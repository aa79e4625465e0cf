/*
 * Before a screen is created, this plugin registers itself as the screen's provider for
 * title-right views. Each view it receives is added to the title bar of the parent
 * XViewPagerActivityGroup. The cast requires the activity to be hosted in that group; Void results
 * are always null.
 */
package com.garbenor.waiqing.activity;

import android.view.View;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.BaseScreen;
import com.garbenor.core.Creator;

public class TitleRightViewParentProviderPlugin extends ActivityPlugin<BaseActivity> implements 
		Creator<Void, View>,BaseActivity.BaseScreenPreCreatePlugin{

	@Override
	public Void createObject(View item) {
		((XViewPagerActivityGroup)mActivity.getParent()).addViewInTitleRight(item, mActivity);
		return null;
	}

	@Override
	public void onBaseScreenPreCreate(BaseScreen screen) {
		screen.setViewTitleRightParentProvider(this);
	}
}
