/*
 * One-to-one chat screen with a "more" title button that opens SingleChatInfoActivity for this
 * chat's id and name, as the group chat screens open theirs.
 */
package com.garbenor.waiqing.im.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.garbenor.core.R;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.utils.SystemUtils;

public class WQChatActivity extends ChatActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addImageButtonInTitleRight(R.drawable.nav_btn_more);
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		SystemUtils.launchIDAndNameActivity(this, SingleChatInfoActivity.class, mId, mName);
	}
}
