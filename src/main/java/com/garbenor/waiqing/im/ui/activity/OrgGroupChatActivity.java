/*
 * Chat screen for an organisation group. In onCreate it fills a missing title from the roster
 * contact for mId and hides the "more" button when no such contact exists. After every
 * "op_changed" event it checks the contact again, showing the button if the contact exists and
 * hiding it otherwise. The button opens OrgGroupChatInfoActivity with this chat's id and name.
 */
package com.garbenor.waiqing.im.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garbenor.core.Event;
import com.garbenor.core.R;
import com.garbenor.im.extention.roster.IMContact;
import com.garbenor.im.extention.roster.RosterServicePlugin;
import com.garbenor.im.ui.BaseChatActivity;
import com.garbenor.utils.SystemUtils;

public class OrgGroupChatActivity extends BaseChatActivity{

	private View mViewTitleRight;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mViewTitleRight = addImageButtonInTitleRight(R.drawable.nav_btn_more);
		// The roster is consulted only when no name came in. If a name was given, the button stays
		// visible even without a contact until an "op_changed" event arrives.
		if(TextUtils.isEmpty(mName)){
			IMContact c = RosterServicePlugin.getInterface().getContact(mId);
			if(c != null){
				mName = c.getName();
				mTextViewTitle.setText(mName);
			}else{
				mViewTitleRight.setVisibility(View.GONE);
			}
		}
		// Registers for "op_changed" so that onEventRunEnd sees those events.
		addAndManageEventListener("op_changed");
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.xlibrary_activity_chat;
	}

	@Override
	protected boolean isGroupChat() {
		return true;
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// Passes mName, which may have been filled from the roster in onCreate.
		SystemUtils.launchIDAndNameActivity(this, 
				OrgGroupChatInfoActivity.class, mId, mName);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.isEventCode("op_changed")){
			IMContact c = RosterServicePlugin.getInterface().getContact(mId);
			if(c == null){
				mViewTitleRight.setVisibility(View.GONE);
			}else{
				mViewTitleRight.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected int getFromType() {
		// Returns 3, the same value as OrgGroupChatInfoActivity.getFromType.
		return 3;
	}

}
