/*
 * Settings of one chat (extras id and name): subclasses list their rows; this screen handles the
 * shared ones: "start a group chat" (a TextAdapter row), clearing the chat's record and the
 * chat's new-message switch (kept per chat in the user's preferences).
 */
package com.garbenor.waiqing.im.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbenor.common.UserSharedPreferenceDefine;
import com.garbenor.core.R;
import com.garbenor.im.db.DBColumns;
import com.garbenor.im.db.IMDatabaseManager;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.PullToRefreshTabButtonActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;

public class ChatInfoActivity extends PullToRefreshTabButtonActivity {

	protected String mId;
	protected String mName;

	/** A single row with a text, a button-like entry. */
	public static class TextAdapter extends BaseAdapter {
		private final int mTextId;

		public TextAdapter(int textId) {
			mTextId = textId;
		}

		public int getTextId() {
			return mTextId;
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return this;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.setting_adapter_login_out_bar);
			}
			((TextView) convertView.findViewById(R.id.btn)).setText(mTextId);
			return convertView;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mId = getIntent().getStringExtra("id");
		mName = getIntent().getStringExtra("name");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.chatinfo_title;
	}

	/** 1 single chat, 2 group chat, 3 organisation group. */
	protected int getFromType() {
		return 1;
	}

	private String getNotifyKey() {
		return "chat_notify_" + mId;
	}

	public static boolean isNotifyNewMessage(String chatId) {
		return UserSharedPreferenceDefine.getBoolValue("chat_notify_" + chatId, true);
	}

	protected InfoItemAdapter.InfoItem buildNewMsgNotifyInfoItem() {
		return InfoItemAdapter.InfoItem.build(R.string.chatinfo_new_msg_notify)
				.isCheck(UserSharedPreferenceDefine.getBoolValue(getNotifyKey(), true));
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, Object item, View view) {
		super.onItemClick(adapterView, item, view);
		if (item instanceof TextAdapter && ((TextAdapter) item).getTextId() == R.string.chatinfo_create_group) {
			CreateGroupTabActivity.launch(this);
		}
	}

	@Override
	protected void onInfoItemClicked(final InfoItemAdapter.InfoItem ii, View v) {
		super.onInfoItemClicked(ii, v);
		if (ii.equalTextId(R.string.chatinfo_clear_record)) {
			showYesNoDialog(R.string.chatinfo_clear_record_msg, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						IMDatabaseManager.getInstance().getWritableDatabase().execSQL(
								"DROP TABLE IF EXISTS " + DBColumns.MessageDB.formatTableName(mId));
						mToastManager.show(R.string.toast_delete_success);
					}
				}
			});
		} else if (ii.equalTextId(R.string.chatinfo_new_msg_notify)) {
			boolean notify = !UserSharedPreferenceDefine.getBoolValue(getNotifyKey(), true);
			UserSharedPreferenceDefine.setBoolValue(getNotifyKey(), notify);
			ii.isCheck(notify);
			invalidateViews();
		}
	}
}
