/*
 * Picks a colleague from the user's own address book for a group: with no group id a new group is
 * created with the preselected person and the tapped one, otherwise the tapped one is invited into
 * the group. The organisation entry hands on to AddGroupMemberFromOrgActivity.
 */
package com.garbenor.waiqing.im.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.garbenor.core.R;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.addressbooks.InternalAddressBooksActivity;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddGroupMemberFromAdbActivity extends InternalAddressBooksActivity {

	public static void launch(Activity act, String groupId, String id, String name) {
		Intent intent = new Intent(act, AddGroupMemberFromAdbActivity.class);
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
		mEventManager.registerEventRunner(URLUtils.CreateGroup, new SimpleRunner(URLUtils.CreateGroup));
		mEventManager.registerEventRunner(URLUtils.AddGroupMember, new SimpleRunner(URLUtils.AddGroupMember));
		registerActivityEventHandler(URLUtils.CreateGroup, new CreateGroupActivityEventHandler());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		String groupId = getIntent().getStringExtra("id");
		if (item instanceof Plugin && ((Plugin) item).mId == PLUGIN_ORG) {
			AddGroupMemberFromOrgActivity.launch(this, groupId,
					getIntent().getStringExtra("def_id"), getIntent().getStringExtra("def_name"));
			finish();
		} else if (item instanceof BaseUser) {
			List<BaseUser> users = new ArrayList<BaseUser>();
			String defId = getIntent().getStringExtra("def_id");
			if (TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(defId)) {
				users.add(new BaseUser(defId, getIntent().getStringExtra("def_name")));
			}
			users.add((BaseUser) item);
			HashMap<String, String> values = new HashMap<String, String>();
			WUtils.buildUserAndDeptHttpValues(users, values);
			if (TextUtils.isEmpty(groupId)) {
				pushEventSuccessFinish(URLUtils.CreateGroup, R.string.toast_add_success, values);
			} else {
				values.put("group_id", groupId);
				pushEventSuccessFinish(URLUtils.AddGroupMember, R.string.toast_add_success, values);
			}
		} else {
			super.onItemClick(parent, view, position, id);
		}
	}
}
