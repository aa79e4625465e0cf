/*
 * Info screen for a one-to-one chat, built as sections. A create-group heading comes first, then
 * rows for adding members from the address book or the organisation, then clear record, then
 * new-message notification. Both add rows launch their picker with null first and this chat's id
 * and name. Every other row is left to ChatInfoActivity through the super call.
 */
package com.garbenor.waiqing.im.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.core.R;
import com.garbenor.waiqing.adapter.InfoItemAdapter;

public class SingleChatInfoActivity extends ChatInfoActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter adapter = new SectionAdapter();
		TextAdapter tAdapter = new TextAdapter(R.string.chatinfo_create_group);
		adapter.addSection(tAdapter);
		
		// These two rows are matched in onInfoItemClicked by their resource ids.
		InfoItemAdapter iiAdapter = new InfoItemAdapter();
		iiAdapter.addItem(R.string.chatinfo_add_member_from_adb);
		iiAdapter.addItem(R.string.chatinfo_add_member_from_org);
		adapter.addSection(iiAdapter);
		
		iiAdapter = new InfoItemAdapter();
		iiAdapter.addItem(R.string.chatinfo_clear_record);
		adapter.addSection(iiAdapter);
		
		iiAdapter = new InfoItemAdapter();
		iiAdapter.addItem(buildNewMsgNotifyInfoItem());
		adapter.addSection(iiAdapter);
		return adapter;
	}
	
	@Override
	protected void onInfoItemClicked(InfoItemAdapter.InfoItem ii, View v) {
		super.onInfoItemClicked(ii, v);
		if(ii.equalTextId(R.string.chatinfo_add_member_from_adb)){
			AddGroupMemberFromAdbActivity.launch(this, null, 
					mId, mName);
		}else if(ii.equalTextId(R.string.chatinfo_add_member_from_org)){
			AddGroupMemberFromOrgActivity.launch(this, null, 
					mId, mName);
		}
	}
	
	@Override
	protected int getFromType() {
		// Returns 1, where the organisation group screens return 3.
		return 1;
	}
}
