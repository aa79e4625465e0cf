/*
 * Edits the remark of a recent chat. launch passes the id, a display name for the title, and the
 * default text that prefills the box. Pressing the title OK button stores the trimmed text with a
 * timestamp as a RemarkInfo extra object on the recent chat with that id. The screen then closes
 * from inside the edit callback.
 */
package com.garbenor.waiqing.im.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.R;
import com.garbenor.core.XApplication;
import com.garbenor.im.recentchat.RecentChat;
import com.garbenor.im.recentchat.RecentChatEditCallback;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.im.RemarkInfo;
import com.garbenor.waiqing.utils.WUtils;

public class RemarkActivity extends BaseActivity implements View.OnClickListener {
	public static boolean OKBtnAddRedBg = true;
	private EditText mEditText;
	
	private String mId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mId = getIntent().getStringExtra("id");
		mEditText = findViewById(R.id.et);
		mEditText.setText(getIntent().getStringExtra("def"));
		addTextButtonInTitleRight(R.string.ok);
		WUtils.setSoftInputVisibleAndResize(this);
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleText = getString(R.string.remark_title,getIntent().getStringExtra("name"));
		ba.mActivityLayoutId = R.layout.im_activity_remark;
	}
	
	public static void launch(Activity activity,String id,String name,String def){
		Intent intent = new Intent(activity, RemarkActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("name", name);
		intent.putExtra("def", def);
		activity.startActivity(intent);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Moves the caret to the end of the prefilled text, so "abc" puts it at position 3.
		mEditText.setSelection(mEditText.getText().length());
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// The text is read once, on the main thread, before the callback runs.
		final String text = SystemUtils.getTrimText(mEditText);
		RecentChatManager.getInstance().editRecentChat(mId, new RecentChatEditCallback() {
			
			@Override
			public boolean onEditRecentChat(RecentChat recentChat) {
				// The system time is stored divided by 1000, so 1500000000123 becomes 1500000000.
				// finish() is called only inside this callback, so if editRecentChat never invokes
				// it the screen stays open.
				recentChat.setExtraObj(new RemarkInfo(text, XApplication.getFixSystemTime() / 1000));
				finish();
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only btnBack is handled; other clicks routed here do nothing.
		if (v.getId() == R.id.btnBack) {
			onBackPressed();
		}
	}

}
