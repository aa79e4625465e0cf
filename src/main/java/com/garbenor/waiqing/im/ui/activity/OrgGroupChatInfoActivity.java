/*
 * Settings list for an organisation group chat, built as stacked sections. The first section, with
 * the member and group-name rows, is added only when the roster has a contact for mId. The
 * clear-record and new-message-notify sections always follow. Tapping the member row opens
 * OrgGroupMemberActivity with mId, and every other row is left to ChatInfoActivity through the
 * super call.
 */
package com.garbenor.waiqing.im.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.core.R;
import com.garbenor.im.extention.roster.IMContact;
import com.garbenor.im.extention.roster.RosterServicePlugin;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.InfoItemAdapter;

public class OrgGroupChatInfoActivity extends ChatInfoActivity{

	protected SectionAdapter mSectionAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		mSectionAdapter = new SectionAdapter();
		InfoItemAdapter adapter = new InfoItemAdapter();
		IMContact c = RosterServicePlugin.getInterface().getContact(mId);
		if(c != null){
			InfoItemAdapter iia = new InfoItemAdapter();
			iia.addItem(InfoItemAdapter.InfoItem.build(R.string.chatinfo_look_member)
					.info(getMemberCountShow(c)).showArrow(true));
			iia.addItem(InfoItemAdapter.InfoItem.build(R.string.chatinfo_group_name).info(c.getName()));
			mSectionAdapter.addSection(iia);
		}else{
			// finish() only schedules closing, so the method still builds and returns the
			// remaining two sections.
			finish();
		}
		adapter = new InfoItemAdapter();
		adapter.addItem(R.string.chatinfo_clear_record);
		mSectionAdapter.addSection(adapter);
		
		
		adapter = new InfoItemAdapter();
		adapter.addItem(buildNewMsgNotifyInfoItem());
		mSectionAdapter.addSection(adapter);
		return mSectionAdapter;
	}
	
	@Override
	protected void onInfoItemClicked(InfoItemAdapter.InfoItem ii, View v) {
		super.onInfoItemClicked(ii, v);
		// Rows are matched by their string resource id because they were built from resource ids.
		if(ii.equalTextId(R.string.chatinfo_look_member)){
			SystemUtils.launchIDActivity(this, OrgGroupMemberActivity.class, mId);
		}
	}
	
	private String getMemberCountShow(IMContact c){
		return "";
	}
	
	@Override
	protected int getFromType() {
		// Returns 3, the same value as OrgGroupChatActivity.getFromType.
		return 3;
	}
}
