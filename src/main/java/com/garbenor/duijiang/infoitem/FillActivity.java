/*
 * Base for editable forms. On click, an info item marked for editing is handed to a lazily created
 * InfoItemEditLaunchProvider; any other item hides the soft keyboard. The provider and the
 * EditTextInListViewHelper are both stored as id tags keyed by class name, so each exists only
 * once per activity.
 */
package com.garbenor.duijiang.infoitem;

import android.view.View;

import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.duijiang_core.R;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.ui.a.pulltorefresh.LinearListViewPullToRefreshPlugin;
import com.garbenor.waiqing.utils.WUtils;

import it.sephiroth.android.library.widget.HListView;

public abstract class FillActivity extends InfoItemActivity{

	@Override
	protected PullToRefreshPlugin<BaseActivity> onCreatePullToRefreshPlugin() {
		return new LinearListViewPullToRefreshPlugin();
	}
	
	public InfoItemEditLaunchProvider getEditLaunchProvider(){
		InfoItemEditLaunchProvider prd = (InfoItemEditLaunchProvider) getIdTag(InfoItemEditLaunchProvider.class.getName());
		if(prd == null){
			prd = new InfoItemEditLaunchProvider(this);
			setIdTag(InfoItemEditLaunchProvider.class.getName(), prd);
			
			// Creating the provider also creates the helper, so its keyboard listener and tab-bar
			// hiding are set up before the first edit.
			getEditTextInListViewHelper();
		}
		return prd;
	}
	
	public EditTextInListViewHelper getEditTextInListViewHelper(){
		EditTextInListViewHelper helper = (EditTextInListViewHelper) getIdTag(EditTextInListViewHelper.class.getName());
		if(helper == null){
			helper = new EditTextInListViewHelper(this);
			// A null result is ignored by setTabButtonListView, so layouts without this view still
			// work.
			HListView lvTabButton = findViewById(R.id.hlv);
			helper.setTabButtonListView(lvTabButton);
			setIdTag(EditTextInListViewHelper.class.getName(), helper);
		}
		return helper;
	}
	
	@Override
	protected void onInfoItemClick(InfoItem item, View v) {
		super.onInfoItemClick(item, v);
		if(item.mUseEdit){
			getEditLaunchProvider().onLaunch(item,v,this);
		}else{
			WUtils.hideInputSoft(this);
		}
	}
}
