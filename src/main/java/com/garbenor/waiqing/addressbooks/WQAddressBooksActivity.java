/*
 * Hosts the address book as a view pager of tabs. The first tab is always the internal address
 * book, followed by one tab for each registered AddressBookTabPlugin that supplies a TabPlugin.
 */
package com.garbenor.waiqing.addressbooks;

import android.content.Intent;
import android.os.Bundle;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.R;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.activity.TitleTabViewPagerActivityGroup;

public class WQAddressBooksActivity extends TitleTabViewPagerActivityGroup{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		updateFunctionUI();
	}
	
	@Override
	public boolean isDirectLoad() {
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mActivityLayoutId = R.layout.activity_viewpager_titletab;
	}
	
	@Override
	public int getSingleTabTextColorResId() {
		return R.color.title_color;
	}

	protected void updateFunctionUI(){
		addTab(R.string.internal_addressbooks, InternalAddressBooksActivity.class);
		
		// A plugin may return null to add no tab. Otherwise its class and optional bundle form the
		// intent for its tab, and tabs follow plugin order.
		for(AddressBookTabPlugin plugin : XApplication.getManagers(AddressBookTabPlugin.class)){
			TabPlugin tabPlugin = plugin.onCreateAddressBookTabPlugin(this);
			if(tabPlugin != null){
				Intent intent = new Intent(this, tabPlugin.mClass);
				if(tabPlugin.mBundle != null){
					intent.putExtras(tabPlugin.mBundle);
				}
				addTab(tabPlugin.mName, intent);
			}
		}
		// The pager is set up only after all tabs exist. With a single page it is moved to index 0
		// explicitly.
		initViewPager();
		if(getPageCount() == 1){
			mViewPager.setCurrentItem(0);
		}
	}
	
}
