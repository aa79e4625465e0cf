/*
 * Lets the user pick people or departments from the social org tree, then either adds them to an
 * existing group or creates a new group with them. onCreate reads the group id and an optional
 * preselected item from the intent that launch builds, and looks up the group's roster entry.
 * Existing members are shown disabled and are blocked by the choose intercepter, while the
 * preselected item cannot be removed. onOKBtnClick turns the chosen items into request values and
 * sends CreateGroup when no group id was given, otherwise AddGroupMember, and finishes on success.
 */
package com.garbenor.waiqing.im.ui.activity.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garbenor.core.R;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.im.extention.roster.IMGroup;
import com.garbenor.im.extention.roster.RosterServicePlugin;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.addressbooks.social.SocialOrgActivity;
import com.garbenor.waiqing.im.ui.activity.CreateGroupActivityEventHandler;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.ChooseActivityPlugin;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserAdapter;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserMultiLevelActivity;
import com.garbenor.waiqing.ui.a.multilevel.MultiChooseUserAdapter;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

public class SocialAddGroupMemberFromOrgActivity extends SocialOrgActivity{
	
	/**
	 * An empty mGroupId means create mode; mDefId is the preselected item that stays locked in the
	 * selection.
	 */
	private String mGroupId,mDefId;
	/**
	 * Stays null when no group id was passed, and then no user is treated as an existing member.
	 */
	private IMGroup mIMGroup;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGroupId = getIntent().getStringExtra("id");
		if(TextUtils.isEmpty(mGroupId) == false){
			mIMGroup = RosterServicePlugin.getInterface().getGroup(mGroupId);
		}
		// Both runners must be registered before onOKBtnClick pushes either event.
		mEventManager.registerEventRunner(URLUtils.CreateGroup, new SimpleRunner(URLUtils.CreateGroup));
		mEventManager.registerEventRunner(URLUtils.AddGroupMember, new SimpleRunner(URLUtils.AddGroupMember));
		registerActivityEventHandler(URLUtils.CreateGroup, new CreateGroupActivityEventHandler());
		
		String id = getIntent().getStringExtra("def_id");
		String name = getIntent().getStringExtra("def_name");
		// With no def_id nothing is preselected and mDefId stays null, so onInterceptRemoveItem
		// never blocks a removal.
		if(TextUtils.isEmpty(id) == false){
			OrgItem item = new OrgItem(id);
			item.setName(name);
			addChooseItem(item);
			mDefId = id;
		}
		
		registerPlugin(new AddGroupMemberChooseIntercepter());
	}
	
	@Override
	public boolean isDepartSelectable() {
		return true;
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleText = null;
		baseAttribute.mTitleTextStringId = R.string.chatinfo_add_member;
		baseAttribute.mAddBackButton = true;
	}
	
	/**
	 * A null groupId leaves out the "id" extra, which opens the screen in create mode; def_id and
	 * def_name are put even when null.
	 */
	public static void launch(Activity act,String groupId,String id,String name){
		Intent intent = new Intent(act, SocialAddGroupMemberFromOrgActivity.class);
		if (groupId!=null) {
			intent.putExtra("id", groupId);
		}
		intent.putExtra("def_id", id);
		intent.putExtra("def_name", name);
		act.startActivity(intent);
	}
	
	@Override
	protected BaseUserAdapter onCreateUserAdapter() {
		return new AddContactAdapter(this);
	}
	
	private class AddContactAdapter extends MultiChooseUserAdapter{
		
		public AddContactAdapter(BaseUserMultiLevelActivity act) {
			super(act);
		}

		@Override
		public boolean isDisable(BaseUser user) {
			return mIMGroup != null ? mIMGroup.hasMember(user.getId()) : false;
		}
	}
	
	@Override
	protected void onItemClicked(BaseUserAdapter adapter, BaseUser user) {
		// Departments open their next level through the base class, while users are toggled in the
		// selection directly.
		if(user.isDept()){
			super.onItemClicked(adapter, user);
		}else{
			toggleChooseItem(user);
		}
	}
	
	@Override
	protected void onOKBtnClick(View btn) {
		HashMap<String, String> values = new HashMap<String, String>();
		WUtils.buildUserAndDeptHttpValues(getChooseItems(), values);
		// Example: launched from chat info with a null group id, the choices go to CreateGroup;
		// launched with a group id, the same values plus group_id go to AddGroupMember.
		if(TextUtils.isEmpty(mGroupId)){
			pushEventSuccessFinish(URLUtils.CreateGroup, R.string.toast_add_success,values);
		}else{
			values.put("group_id", mGroupId);
			pushEventSuccessFinish(URLUtils.AddGroupMember,R.string.toast_add_success,values);
		}
	}
	
	private class AddGroupMemberChooseIntercepter implements ChooseActivityPlugin.ChooseIntercepterPlugin<BaseUser>{

		@Override
		public boolean onInterceptAddItem(BaseUser item) {
			// Returning true refuses to add a user who is already in the group.
			return mIMGroup != null ? mIMGroup.hasMember(item.getId()) : false;
		}

		@Override
		public boolean onInterceptRemoveItem(BaseUser item) {
			// The preselected item can never be deselected; comparing against a null mDefId is
			// always false.
			if(item.getId().equals(mDefId)){
				return true;
			}
			return false;
		}

		@Override
		public boolean onInterceptIsChooseItem(BaseUser item) {
			// Existing members are reported as chosen, so they show as already selected.
			return mIMGroup != null ? mIMGroup.hasMember(item.getId()) : false;
		}
	}

}
