/*
 * Which items the manager's daily report shows: one switch per item the managers
 * (ManageReportSetPlugin) add, kept in the user's preferences under "report_<key>" (default as
 * given).
 */
package com.garbenor.waiqing.ui.managereport;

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
import java.util.List;

public class ManageReportSetActivity extends BaseActivity {

	private static class SetItem {
		String mKey;
		int mIcon;
		String mName;
		boolean mDefault;
	}

	private final List<SetItem> mItems = new ArrayList<SetItem>();

	public static boolean isShow(String key, boolean def) {
		return UserSharedPreferenceDefine.getBoolValue("report_" + key, def);
	}

	public void registerSetItem(String key, int icon, String name, boolean def) {
		SetItem item = new SetItem();
		item.mKey = key;
		item.mIcon = icon;
		item.mName = name;
		item.mDefault = def;
		mItems.add(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		for (ManageReportSetPlugin p : XApplication.getManagers(ManageReportSetPlugin.class)) {
			p.onAddSetItem(this);
		}
		ListView lv = findViewById(R.id.lv);
		lv.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return mItems.size();
			}

			@Override
			public Object getItem(int position) {
				return mItems.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				CheckBox cb = convertView == null ? new CheckBox(parent.getContext()) : (CheckBox) convertView;
				final SetItem item = mItems.get(position);
				cb.setOnCheckedChangeListener(null);
				cb.setText(item.mName);
				cb.setCompoundDrawablesWithIntrinsicBounds(item.mIcon, 0, 0, 0);
				cb.setChecked(isShow(item.mKey, item.mDefault));
				cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						UserSharedPreferenceDefine.setBoolValue("report_" + item.mKey, isChecked);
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
		ba.mTitleTextStringId = R.string.manage_report_set;
		ba.mActivityLayoutId = R.layout.xlibrary_activity_groupmember;
	}
}
