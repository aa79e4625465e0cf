/*
 * Chat info screen whose list holds a create-group header, then add member, clear record and
 * new-message notify items, each in its own section. Tapping add member opens the org picker in
 * create mode, with this chat's mId and mName preselected.
 */
package com.garbenor.waiqing.im.ui.activity.social;

import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.core.R;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.im.ui.activity.ChatInfoActivity;

public class SocialChatInfoActivity extends ChatInfoActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter adapterCreateGroup = new SectionAdapter();
		adapterCreateGroup.addSection(new TextAdapter(R.string.chatinfo_create_group));
		
		InfoItemAdapter iiAdapter = new InfoItemAdapter();
		iiAdapter.addItem(R.string.chatinfo_add_member);
		adapterCreateGroup.addSection(iiAdapter);
		iiAdapter = new InfoItemAdapter();
		iiAdapter.addItem(R.string.chatinfo_clear_record);
		adapterCreateGroup.addSection(iiAdapter);
		
		InfoItemAdapter infoItemAdapter = new InfoItemAdapter();
		infoItemAdapter.addItem(buildNewMsgNotifyInfoItem());
		adapterCreateGroup.addSection(infoItemAdapter);
		return adapterCreateGroup;
	}

	@Override
	protected int getFromType() {
		return 1;
	}
	
	@Override
	protected void onInfoItemClicked(InfoItemAdapter.InfoItem item,View view) {
		super.onInfoItemClicked(item, view);
		// The base class handles the item first; the null group id makes the next screen create a
		// new group instead of adding to one.
		if(item.equalTextId(R.string.chatinfo_add_member)){
			SocialAddGroupMemberFromOrgActivity.launch(this,null,mId,mName);
		}
	}
}
