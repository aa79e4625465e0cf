/*
 * Detail screen for one group: it loads the record from "/intercom/phone/detail", reading the
 * "info" object of the reply as a Group, and lists five read-only rows in one section. A delete
 * tab asks for confirmation, then posts the item id to "/intercom/phone/delete" through
 * pushEventSuccessFinish.
 */
package com.garbenor.duijiang.group;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.http.impl.SimpleGetDetailRunner;
import com.garbenor.core.http.impl.SimpleIdRunner;
import com.garbenor.duijiang.infoitem.DetailActivity;
import com.garbenor.duijiang_core.R;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;

public class GroupDetailActivity extends DetailActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEventManager.registerEventRunner("/intercom/phone/detail", 
				new SimpleGetDetailRunner("/intercom/phone/detail", Group.class).setSubJsonKey("info"));
		mEventManager.registerEventRunner("/intercom/phone/delete", 
				new SimpleIdRunner("/intercom/phone/delete"));
		mTabButtonAdapter.addItem(R.string.delete, R.drawable.tab_btn_del);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.dj_group_1;
	}
	
	@Override
	protected InfoItemAdapter createInfoItemAdapter() {
		// A plain InfoItemAdapter is used here in place of the one the base class would otherwise
		// build.
		return new InfoItemAdapter();
	}

	@Override
	protected void onSetSectionAdapter(SectionAdapter adapter) {
		// The name row creates the section's adapter and the next four rows are appended to it, so
		// all five appear in this order in one section.
		InfoItemAdapter basicInfoItemAdapter = addInfoItem("name", 
				getString(R.string.dj_group_name));
		addInfoItem(InfoItemAdapter.InfoItem.build("create_user_name", 
				getString(R.string.dj_group_create_user)), 
				basicInfoItemAdapter);
		addInfoItem(InfoItemAdapter.InfoItem.build("user_num", 
				getString(R.string.dj_group_user_num)), 
				basicInfoItemAdapter);
		addInfoItem(InfoItemAdapter.InfoItem.build("expire_time_str", 
				getString(R.string.dj_group_expire_time_end)), 
				basicInfoItemAdapter);
		addInfoItem(InfoItemAdapter.InfoItem.build("users_name", 
				getString(R.string.dj_group_users_1)), 
				basicInfoItemAdapter);
		
		adapter.addSection(basicInfoItemAdapter);
	}
	
	@Override
	public String getRefreshCode() {
		// Same code as the detail runner registered in onCreate, so a refresh reruns the detail
		// request.
		return "/intercom/phone/detail";
	}
	
	@Override
	protected void onTabButtonClick(TabButtonAdapter.TabButtonInfo tabButtonInfo, View view) {
		super.onTabButtonClick(tabButtonInfo, view);
		// Deleting is offered only once mItem is set, since its id is what the delete request
		// sends.
		if (tabButtonInfo.getId().equals(getString(R.string.delete)) && mItem != null) {
			showYesNoDialog(R.string.delete, R.string.cancel, R.string.dj_group_delete_tip, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only the positive button deletes; any other button does nothing here.
					if (which == DialogInterface.BUTTON_POSITIVE) {
						// request delete
						pushEventSuccessFinish("/intercom/phone/delete", R.string.dj_group_delete_ok, mItem.getId());
					}
				}
			});
		}
	}
}
