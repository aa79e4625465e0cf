/*
 * New-message notification settings: one switch per kind of message the managers
 * (FunctionMessageNotifyUIPlugin) add, ordered by their sort key and kept in the user's
 * preferences under their key (on unless turned off).
 */
package com.garbenor.waiqing.settings;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.garbenor.common.UserSharedPreferenceDefine;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.R;
import com.garbenor.core.XApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SettingNewMessageNotifyActivity extends BaseActivity {

	public static class NotifyItem implements Comparable<NotifyItem> {
		public final String mKey;
		public final int mTextId;
		int mSortKey;

		NotifyItem(String key, int textId) {
			mKey = key;
			mTextId = textId;
		}

		public NotifyItem setSortKey(int sortKey) {
			mSortKey = sortKey;
			return this;
		}

		@Override
		public int compareTo(NotifyItem another) {
			return mSortKey < another.mSortKey ? -1 : (mSortKey == another.mSortKey ? 0 : 1);
		}
	}

	public static class NotifyUIBuilder {
		final List<NotifyItem> mItems = new ArrayList<NotifyItem>();

		public NotifyItem addInfoItem(String key, int textId) {
			NotifyItem item = new NotifyItem(key, textId);
			mItems.add(item);
			return item;
		}
	}

	/** Whether messages of key are to be notified. */
	public static boolean isNotify(String key) {
		return UserSharedPreferenceDefine.getBoolValue(key, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NotifyUIBuilder builder = new NotifyUIBuilder();
		builder.addInfoItem("push_message", R.string.setting_receive_new_message).setSortKey(0);
		for (FunctionMessageNotifyUIPlugin p : XApplication.getManagers(FunctionMessageNotifyUIPlugin.class)) {
			p.buildNotifyUIBuilder(builder);
		}
		final List<NotifyItem> items = builder.mItems;
		Collections.sort(items);
		ListView lv = findViewById(R.id.lv);
		lv.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public Object getItem(int position) {
				return items.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				CheckBox cb = convertView == null ? new CheckBox(parent.getContext()) : (CheckBox) convertView;
				final NotifyItem item = items.get(position);
				cb.setOnCheckedChangeListener(null);
				cb.setText(item.mTextId);
				cb.setChecked(isNotify(item.mKey));
				cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						UserSharedPreferenceDefine.setBoolValue(item.mKey, isChecked);
					}
				});
				return cb;
			}
		});
	}

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.setting_new_message_notify;
		ba.mActivityLayoutId = R.layout.xlibrary_activity_groupmember;
	}
}
