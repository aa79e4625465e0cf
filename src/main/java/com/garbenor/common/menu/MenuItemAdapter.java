package com.garbenor.common.menu;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;

/** Menu entries as rows of text. */
public class MenuItemAdapter extends SetBaseAdapter<Menu> {

	private final Context mContext;

	public MenuItemAdapter(Context context) {
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
		int p = (int) (14 * mContext.getResources().getDisplayMetrics().density);
		tv.setPadding(p, p, p, p);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(16);
		tv.setText(((Menu) getItem(position)).getText());
		return tv;
	}
}
