/*
 * The functions of the company: each with whether the user may use it (a bought function that was
 * not bought or has run out is locked). Tapping an open one starts it; a locked one says so.
 */
package com.garbenor.waiqing.activity.main;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.R;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.model.LoginResult;

import java.util.ArrayList;
import java.util.List;

public class FunctionMarketActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private final List<LoginResult.FunItem> mItems = new ArrayList<LoginResult.FunItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LoginResult result = WQApplication.getLoginResult();
		if (result != null) {
			for (LoginResult.FunFolder folder : result.fun_folder) {
				if (folder.isFolder()) {
					mItems.addAll(folder.getChilds());
				} else {
					mItems.add(folder);
				}
			}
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
				TextView tv = convertView == null ? new TextView(parent.getContext()) : (TextView) convertView;
				LoginResult.FunItem item = mItems.get(position);
				tv.setText(WQApplication.filterFunction(item.fun_id)
						? getString(R.string.function_market_locked, item.name) : item.name);
				return tv;
			}
		});
		lv.setOnItemClickListener(this);
	}

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.function_market;
		ba.mActivityLayoutId = R.layout.xlibrary_activity_groupmember;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LoginResult.FunItem item = mItems.get(position);
		if (WQApplication.filterFunction(item.fun_id)) {
			mToastManager.show(R.string.function_market_not_bought);
		} else {
			FunUtils.launchFunctionActivity(this, item.fun_id);
		}
	}
}
