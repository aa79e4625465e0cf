/*
 * A single-row list adapter showing the group's total member count with a "view more" control. The
 * count is held in a field and changed through updateNum, which refreshes the row. The listener
 * given at construction handles taps on the view-more control only, not the whole row.
 */
package com.garbenor.waiqing.im.ui.activity.social.groupchat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.R;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.utils.WUtils;

public class SocialGroupMemberNumAdapter extends SetBaseAdapter {

	private int mNumber;
	private View.OnClickListener mListener;
	
	public SocialGroupMemberNumAdapter(int num, View.OnClickListener listener) {
		mNumber = num;
		mListener = listener;
	}
	
	/**
	 * Setting the count alone is not enough: notifyDataSetChanged makes the list call getView
	 * again to redraw the text.
	 */
	public void updateNum(int num) {
		mNumber = num;
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.adapter_social_group_member_num);
		}
		TextView tvName = convertView.findViewById(R.id.tvName);
		// The member count is formatted into a string resource that takes the number as its
		// argument.
		tvName.setText(WUtils.getString(R.string.group_has_a_total_of_x_members, mNumber));
		View tvViewMore = convertView.findViewById(R.id.tvViewMore);
		// The listener goes on tvViewMore rather than convertView, so taps elsewhere on the row
		// are not handled here.
		tvViewMore.setOnClickListener(mListener);
		return convertView;
	}
	
	@Override
	public int getCount() {
		return 1;
	}
}
