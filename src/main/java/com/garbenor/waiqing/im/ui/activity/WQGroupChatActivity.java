/*
 * Group chat screen with a "more" title button that opens GroupChatInfoActivity for this chat's id
 * and name.
 */
package com.garbenor.waiqing.im.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.garbenor.core.R;
import com.garbenor.im.ui.simpleimpl.GroupChatActivity;

public class WQGroupChatActivity extends GroupChatActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addImageButtonInTitleRight(R.drawable.nav_btn_more);
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		GroupChatInfoActivity.launch(this, mId, mName);
	}
}
