/*
 * Renames a group chat: reads the id and name extras, prefills the edit box and adds a submit tab
 * button. Submitting trimmed, non-empty text pushes IM_ChangeGroupChatName with the id and new
 * name; the screen then finishes with a success toast. Empty text only shows a toast.
 */
package com.garbenor.waiqing.im.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.R;
import com.garbenor.im.extention.roster.RosterServicePlugin;
import com.garbenor.waiqing.activity.SingleLineEditActivity;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;

public class EditGroupNameActivity extends SingleLineEditActivity{
	
	private String mId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mId = getIntent().getStringExtra("id");
		mEditText.setText(getIntent().getStringExtra("name"));
		getTabButtonAdapter().addItem(new TabButtonAdapter.TabButtonInfo(getString(R.string.submit), R.drawable.tab_btn_done)
		.setClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String content = mEditText.getText().toString().trim();
				// Input of only spaces trims to empty and is rejected.
				if(!TextUtils.isEmpty(content)){
					pushEventSuccessFinish(RosterServicePlugin.IM_ChangeGroupChatName, R.string.toast_modify_success, mId, content);
				}else{
					mToastManager.show(R.string.toast_content_can_not_empty);
				}
			}
		}));
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		// The literal title is cleared so the title comes from the string resource id.
		baseAttribute.mTitleText = null;
		baseAttribute.mTitleTextStringId = R.string.chatinfo_group_name;
	}

}
