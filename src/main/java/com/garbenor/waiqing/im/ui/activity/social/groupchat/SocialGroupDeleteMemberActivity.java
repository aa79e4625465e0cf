/*
 * A screen for picking members to remove from a group. The group id comes from the "id" extra.
 * Members are listed with a check button each, and tapping a check toggles that member's id in
 * selectedIds. Only a member whose role is "1" gets the title-bar delete button. That button
 * pushes a single delete event carrying the group id and all selected ids. Group-list change
 * events refresh the list and title, or close the screen when the group no longer exists.
 */
package com.garbenor.waiqing.im.ui.activity.social.groupchat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.R;
import com.garbenor.core.ToastManager;
import com.garbenor.core.vcard.VCardProvider;
import com.garbenor.im.IMKernel;
import com.garbenor.im.extention.roster.IMContact;
import com.garbenor.im.extention.roster.IMGroup;
import com.garbenor.im.extention.roster.RosterServicePlugin;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.im.ui.simpleimpl.AbsBaseAdapter;
import com.garbenor.im.ui.simpleimpl.GroupMemberActivity;
import com.garbenor.ui.OnChildViewClickListener;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ui.a.pulltorefresh.UserDetailAdapterViewValueLoader;

import java.util.ArrayList;
import java.util.List;

public class SocialGroupDeleteMemberActivity extends BaseActivity 
		implements AdapterView.OnItemClickListener, OnChildViewClickListener {

	protected ListView mListView;
	protected GroupMemberAdapter mAdapter;

	protected String mId;

	protected TextView mTextViewTitleRight;
	
	/**
	 * The ids of members ticked for removal, in tap order and without duplicates, because
	 * onChildViewClicked removes an id before it could be added twice.
	 */
	private List<String> selectedIds = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mId is read before super.onCreate so the group id is set before any base-class setup
		// runs.
		mId = getIntent().getStringExtra("id");

		super.onCreate(savedInstanceState);
		mIsShowChatRoomBar = false;

		mListView = findViewById(R.id.lv);
		mListView.setDivider(null);
		mListView.setOnItemClickListener(this);
		mAdapter = onCreateMemberAdapter();
		mAdapter.setOnChildViewClickListener(this);
		IMGroup group = RosterServicePlugin.getInterface().getGroup(mId);
		if (group != null) {
			mAdapter.addAll(group.getMembers());
			// The delete button exists only when the local user's role in the group is "1".
			// Otherwise mTextViewTitleRight stays null.
			if ("1".equals(group.getMemberRole(IMKernel.getLocalUser()))) {
				mTextViewTitleRight = (TextView) addTextButtonInTitleRight(R.string.delete);
			}
			updateTitle(group);
		}

		mListView.setAdapter(mAdapter);

		addAndManageEventListener(RosterServicePlugin.IM_GroupChatListChanged);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mActivityLayoutId = R.layout.xlibrary_activity_groupmember;
		ba.mTitleText = "";
	}

	public static void launch(Activity activity, String id) {
		Intent intent = new Intent(activity, SocialGroupDeleteMemberActivity.class);
		intent.putExtra("id", id);
		activity.startActivity(intent);
	}

	protected GroupMemberAdapter onCreateMemberAdapter() {
		return new GroupMemberAdapter(this);
	}

	protected void updateTitle(IMGroup group) {
		// The title shows the group's member count between the group-member and people strings.
		getTextViewTitle().setText(getString(R.string.group_member)
				+ "(" + group.getMemberCount() + getString(R.string.people) + ")");
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// An empty selection shows a toast instead of sending a request. The selection is not
		// cleared after the event is pushed.
		if (getTextViewTitle() != null) {
			if (selectedIds.size() > 0) {
				pushEvent(RosterServicePlugin.IM_DeleteGroupChatMember,mId,selectedIds);
			}else {
				ToastManager.getInstance().show(R.string.select_the_person_to_delete);
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row item is looked up through the AdapterView. Only IMContact rows open a chat,
		// using one type code for the local user and another for other members.
		Object item = parent.getItemAtPosition(position);
		if (item != null && item instanceof IMContact) {
			IMContact member = (IMContact) item;
			if (IMKernel.isLocalUser(member.getId())) {
				ActivityType.launchChatActivity(this,
						7,
						member.getId(),
						member.getName());
			} else {
				ActivityType.launchChatActivity(this,
						6,
						member.getId(),
						member.getName());
			}
		}
	}

	/**
	 * Binds each member to the adapter_member_delete layout: avatar, name, a detail line, and a
	 * check image that reflects selectedIds.
	 */
	private class GroupMemberAdapter 
			extends AbsBaseAdapter<IMContact, MemberViewHolder> {

		UserDetailAdapterViewValueLoader mLoader;

		public GroupMemberAdapter(Context context) {
			super(context);
			mLoader = new UserDetailAdapterViewValueLoader();
		}

		@Override
		protected View onCreateConvertView() {
			return SystemUtils.inflate(mContext, R.layout.adapter_member_delete);
		}

		@Override
		protected MemberViewHolder onCreateViewHolder() {
			return new MemberViewHolder();
		}

		@Override
		protected void onSetViewHolder(MemberViewHolder holder,
				View convertView) {
			holder.mImageViewAvatar = (ImageView) convertView
					.findViewById(R.id.ivAvatar);
			holder.mTextViewName = (TextView) convertView
					.findViewById(R.id.tvName);
			holder.mTextViewDetail = (TextView) convertView
					.findViewById(R.id.tvDetail);
			holder.mViewCheck = (ImageView) convertView.findViewById(R.id.check);
			// The adapter is the check image's click listener. onSetChildViewTag stores the row's
			// contact as the tag, which lets onChildViewClicked receive the member.
			holder.mViewCheck.setOnClickListener(this);
		}
		
		@Override
		protected void onSetChildViewTag(MemberViewHolder holder, Object item) {
			holder.mViewCheck.setTag(item);
		}

		@Override
		protected void onUpdateView(MemberViewHolder holder,
				IMContact member, int position) {
			// The local user gets a fixed icon with no selected state. All other members get the
			// check selector, marked when their id is in selectedIds.
			boolean isCheck = selectedIds.contains(member.getId());
			if (IMKernel.isLocalUser(member.getId())) {
				holder.mViewCheck.setImageResource(R.drawable.message_wfbj);
			}else {
				holder.mViewCheck.setImageResource(R.drawable.selector_delete_member_check);
				holder.mViewCheck.setSelected(isCheck);
			}
			
			VCardProvider.getInstance().setAvatar(holder.mImageViewAvatar,
					member.getId());
			VCardProvider.getInstance().setName(holder.mTextViewName,
					member.getId(), member.getName());
			
			// The detail line is filled by the loader from the member id alone.
			mLoader.bindView(holder.mTextViewDetail, member.getId());
		}
	}

	protected static class MemberViewHolder extends AbsBaseAdapter.ViewHolder {
		public ImageView mImageViewAvatar;
		public TextView mTextViewName;
		public TextView mTextViewDetail;
		public ImageView mViewCheck;
	}

	@Override
	public void onChildViewClicked(BaseAdapter adapter, Object item, int id, View view) {
		// Only the check image of a member other than the local user toggles selection. The list
		// is then redrawn so the check state follows selectedIds.
		if(id == R.id.check) {
			IMContact contact = (IMContact) item;
			if (IMKernel.isLocalUser(contact.getId())) {
				return;
			}
			if(selectedIds.contains(contact.getId())) {
				selectedIds.remove(contact.getId());
			}else {
				selectedIds.add(contact.getId());
			}
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == RosterServicePlugin.IM_GroupChatListChanged) {
			IMGroup group = RosterServicePlugin.getInterface().getGroup(mId);
			if (group == null) {
				finish();
			}else {
				// The rows are replaced with the current members, and selectedIds keeps only ids
				// of members who are still in the group.
				List<String> memberIds = new ArrayList<String>();
				for (IMContact member : group.getMembers()) {
					memberIds.add(member.getId());
				}
				selectedIds.retainAll(memberIds);
				mAdapter.replaceAll(group.getMembers());
				updateTitle(group);
			}
		}
	}
}
