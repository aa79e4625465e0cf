/*
 * Settings of an IM group chat: its members, its name, clearing the record and the new-message
 * switch.
 */
package com.garbenor.waiqing.im.ui.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.core.R;
import com.garbenor.im.ui.simpleimpl.GroupMemberActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.InfoItemAdapter;

public class GroupChatInfoActivity extends ChatInfoActivity {

	public static void launch(Activity activity, String id, String name) {
		SystemUtils.launchIDAndNameActivity(activity, GroupChatInfoActivity.class, id, name);
	}

	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter adapter = new SectionAdapter();
		InfoItemAdapter members = new InfoItemAdapter();
		members.addItem(InfoItemAdapter.InfoItem.build(R.string.chatinfo_look_member).showArrow(true));
		members.addItem(InfoItemAdapter.InfoItem.build(R.string.chatinfo_group_name).info(mName).showArrow(true));
		adapter.addSection(members);
		InfoItemAdapter record = new InfoItemAdapter();
		record.addItem(InfoItemAdapter.InfoItem.build(R.string.chatinfo_clear_record));
		adapter.addSection(record);
		InfoItemAdapter notify = new InfoItemAdapter();
		notify.addItem(buildNewMsgNotifyInfoItem());
		adapter.addSection(notify);
		return adapter;
	}

	@Override
	protected int getFromType() {
		return 2;
	}

	@Override
	protected void onInfoItemClicked(InfoItemAdapter.InfoItem ii, View v) {
		super.onInfoItemClicked(ii, v);
		if (ii.equalTextId(R.string.chatinfo_look_member)) {
			SystemUtils.launchIDActivity(this, GroupMemberActivity.class, mId);
		} else if (ii.equalTextId(R.string.chatinfo_group_name)) {
			SystemUtils.launchIDAndNameActivity(this, EditGroupNameActivity.class, mId, mName);
		}
	}
}
