/*
 * A screen that lists every member of one group in the full grid adapter. The group id comes from
 * the "id" intent extra. The screen listens for group-list changes, rebuilds the grid from the
 * current roster, and closes itself when the group is gone. Pull-to-refresh is turned off because
 * the data comes from the roster rather than a load.
 */
package com.garbenor.waiqing.im.ui.activity.social.groupchat;

import android.os.Bundle;
import android.widget.ListAdapter;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.im.extention.roster.IMContact;
import com.garbenor.im.extention.roster.IMGroup;
import com.garbenor.im.extention.roster.RosterServicePlugin;
import com.garbenor.waiqing.activity.PullToRefreshTabButtonActivity;

import java.util.ArrayList;
import java.util.Collection;

public class SocialAllMembersActivity extends PullToRefreshTabButtonActivity{
	
	private String mId;
	private ModuleContainerAdapter mModuleContainerAdapter;
	private SectionAdapter mSectionAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mId is read first, so it is already set if super.onCreate reaches onCreateAdapter, which
		// looks the group up by it.
		mId = getIntent().getStringExtra("id");
		super.onCreate(savedInstanceState);
		disableRefresh();
		addAndManageEventListener(RosterServicePlugin.IM_GroupChatListChanged);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleText = "全部人员";
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		mSectionAdapter = new SectionAdapter();
		IMGroup group = RosterServicePlugin.getInterface().getGroup(mId);
		// For a missing group, finish is requested but an empty SectionAdapter is still returned,
		// so the caller never gets null.
		if (group == null) {
			finish();
		}else {
			Collection<IMContact> mItemList = group.getMembers();
			// A new ArrayList is passed, so the adapter holds its own list rather than the group's
			// member collection.
			mModuleContainerAdapter = new ModuleContainerAdapter(new ArrayList<IMContact>(mItemList), group.isSelfAdmin());
			mSectionAdapter.addSection(mModuleContainerAdapter);
		}
		return mSectionAdapter;
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == RosterServicePlugin.IM_GroupChatListChanged) {
			IMGroup group = RosterServicePlugin.getInterface().getGroup(mId);
			if (group == null) {
				finish();
			}else {
				// mModuleContainerAdapter stays null if the group was missing when the adapter was
				// created, so updates are skipped in that case.
				if (mModuleContainerAdapter != null) {
					Collection<IMContact> mItemList = group.getMembers();
					mModuleContainerAdapter.update(new ArrayList<IMContact>(mItemList),
											group.isSelfAdmin());
				}
			}
		}
	}
}
