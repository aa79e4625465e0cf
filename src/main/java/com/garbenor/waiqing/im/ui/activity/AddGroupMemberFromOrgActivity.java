/*
 * Lets the user pick people or departments from the org tree, then either creates a new group with
 * them (no group id given) or adds them to an existing group. Existing members are shown disabled
 * and cannot be chosen, and the preselected item cannot be removed.
 */
package com.garbenor.waiqing.im.ui.activity;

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
import com.garbenor.waiqing.addressbooks.OrgActivity;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.ChooseActivityPlugin;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserAdapter;
import com.garbenor.waiqing.ui.a.multilevel.MultiChooseUserAdapter;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

public class AddGroupMemberFromOrgActivity extends OrgActivity {

	private String mGroupId, mDefId;
	private IMGroup mIMGroup;

	public static void launch(Activity act, String groupId, String id, String name) {
		Intent intent = new Intent(act, AddGroupMemberFromOrgActivity.class);
		if (groupId != null) {
			intent.putExtra("id", groupId);
		}
		intent.putExtra("def_id", id);
		intent.putExtra("def_name", name);
		act.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGroupId = getIntent().getStringExtra("id");
		if (!TextUtils.isEmpty(mGroupId)) {
			mIMGroup = RosterServicePlugin.getInterface().getGroup(mGroupId);
		}
		mEventManager.registerEventRunner(URLUtils.CreateGroup, new SimpleRunner(URLUtils.CreateGroup));
		mEventManager.registerEventRunner(URLUtils.AddGroupMember, new SimpleRunner(URLUtils.AddGroupMember));
		registerActivityEventHandler(URLUtils.CreateGroup, new CreateGroupActivityEventHandler());

		String id = getIntent().getStringExtra("def_id");
		if (!TextUtils.isEmpty(id)) {
			BaseUser item = new BaseUser(id, getIntent().getStringExtra("def_name"));
			addChooseItem(item);
			mDefId = id;
		}
		registerPlugin(new AddGroupMemberChooseIntercepter());
	}

	@Override
	protected void onInitAttribute(BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleText = null;
		baseAttribute.mTitleTextStringId = R.string.chatinfo_add_member;
		baseAttribute.mAddBackButton = true;
	}

	@Override
	public boolean isMultiChoose() {
		return true;
	}

	@Override
	public boolean isDepartSelectable() {
		return true;
	}

	@Override
	protected BaseUserAdapter onCreateUserAdapter() {
		return new MultiChooseUserAdapter(this) {
			@Override
			public boolean isDisable(BaseUser user) {
				return mIMGroup != null && mIMGroup.hasMember(user.getId());
			}
		};
	}

	@Override
	protected void onItemClicked(BaseUserAdapter adapter, BaseUser user) {
		if (user.isDept()) {
			super.onItemClicked(adapter, user);
		} else {
			toggleChooseItem(user);
		}
	}

	@Override
	protected void onOKBtnClick(View btn) {
		HashMap<String, String> values = new HashMap<String, String>();
		WUtils.buildUserAndDeptHttpValues(getChooseItems(), values);
		if (TextUtils.isEmpty(mGroupId)) {
			pushEventSuccessFinish(URLUtils.CreateGroup, R.string.toast_add_success, values);
		} else {
			values.put("group_id", mGroupId);
			pushEventSuccessFinish(URLUtils.AddGroupMember, R.string.toast_add_success, values);
		}
	}

	private class AddGroupMemberChooseIntercepter implements ChooseActivityPlugin.ChooseIntercepterPlugin<BaseUser> {

		@Override
		public boolean onInterceptAddItem(BaseUser item) {
			return mIMGroup != null && mIMGroup.hasMember(item.getId());
		}

		@Override
		public boolean onInterceptRemoveItem(BaseUser item) {
			return item.getId().equals(mDefId);
		}

		@Override
		public boolean onInterceptIsChooseItem(BaseUser item) {
			return mIMGroup != null && mIMGroup.hasMember(item.getId());
		}
	}
}
