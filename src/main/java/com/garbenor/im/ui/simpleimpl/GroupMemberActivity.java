/*
 * The members of an IM group (extra id), from the roster; tapping a member opens their detail
 * (ActivityType.UserDetail, or SelfDetail for oneself).
 */
package com.garbenor.im.ui.simpleimpl;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.R;
import com.garbenor.im.IMKernel;
import com.garbenor.im.extention.roster.IMContact;
import com.garbenor.im.extention.roster.IMGroup;
import com.garbenor.im.extention.roster.RosterServicePlugin;
import com.garbenor.im.ui.ActivityType;

public class GroupMemberActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	protected String mId;
	protected ListView mListView;
	protected NameRowAdapter<IMContact> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mId = getIntent().getStringExtra("id");
		super.onCreate(savedInstanceState);
		mListView = findViewById(R.id.lv);
		mAdapter = new NameRowAdapter<IMContact>(this) {
			@Override
			protected void onUpdateView(Holder holder, IMContact item, int position) {
				holder.mTextViewName.setText(item.getName());
			}
		};
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		load();
		addAndManageEventListener(RosterServicePlugin.IM_GroupChatListChanged);
	}

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mActivityLayoutId = R.layout.xlibrary_activity_groupmember;
		ba.mTitleTextStringId = R.string.group_member;
	}

	private void load() {
		IMGroup group = RosterServicePlugin.getInterface().getGroup(mId);
		if (group == null) {
			finish();
		} else {
			mAdapter.replaceAll(group.getMembers());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if (item instanceof IMContact) {
			IMContact c = (IMContact) item;
			ActivityType.launchChatActivity(this, IMKernel.isLocalUser(c.getId()) ? ActivityType.SelfDetail
					: ActivityType.UserDetail, c.getId(), c.getName());
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == RosterServicePlugin.IM_GroupChatListChanged) {
			load();
		}
	}
}
