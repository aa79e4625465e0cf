/*
 * A one-row list adapter for a group screen. It inflates the setting_item layout, attaches the
 * listener passed to the constructor to the whole row, and fills the row's info text with the
 * "view all" string.
 */
package com.garbenor.waiqing.im.ui.activity.social.groupchat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.core.R;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.utils.WUtils;

public class GroupStaffNumAdapter extends HideableAdapter {
	private View.OnClickListener mOnClickListener;
	public GroupStaffNumAdapter(View.OnClickListener onClickListener) {
		mOnClickListener = onClickListener;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
            convertView = SystemUtils.inflate(parent.getContext(), R.layout.setting_item);
        }
		// The listener is re-attached on every call, so a recycled row always carries this
		// adapter's listener.
		convertView.setOnClickListener(mOnClickListener);
		TextView nameView = convertView.findViewById(R.id.tvName);
		TextView infoView = convertView.findViewById(R.id.tvInfo);
		infoView.setText(WUtils.getString(R.string.chat_view_all));
		return convertView;
	}
}
